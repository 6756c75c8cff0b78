/*
 * Process-wide application object that builds the shared ZChat instance at startup and provides a
 * background thread for work kept off the UI thread. onCreate records the version string and
 * preferences, registers four receivers, starts the worker thread, broadcasts APPLICATION_BOOT,
 * and then calls loadZChat. loadZChat gives ZChat its database helper and the sixteen cover
 * topics. Activities reach the instance through getZChat or the static field. requestStartService
 * posts to the worker thread, which starts ZChatService.
 */
package com.belnetia.android.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.belnetia.android.handler.db.TopicItemHandler;
import com.belnetia.android.provider.DBHelperImpl;
import com.belnetia.android.receivers.ApplicationBootReceiver;
import com.belnetia.android.receivers.DeviceNetStatusReceiver;
import com.belnetia.android.receivers.LoggedInOutBroadcastReceiver;
import com.belnetia.android.receivers.ReadStatusReceiver;
import com.belnetia.android.service_aidl_beans.TopicItem;
import com.belnetia.android.service_aidl_beans.ZChatService;
import com.belnetia.common.ZChat;
import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.Helpers;

import java.util.ArrayList;
import java.util.List;

public class LauncherApplication extends Application {
  private static final String TAG = "LauncherApplication";

  public static final boolean DEBUG = true;
  public static final String PACKAGE_NAME = "com.belnetia.android";

  /**
   * Static so that code without a Context, such as DownloadHandler's constructor, can reach the
   * instance. It stays null until loadZChat runs at the end of onCreate.
   */
  public static ZChat zchat;
  
  private String mVersion = null;
  private SharedPreferences mPrefs;
  private HandlerThread mTaskThread;
  private TaskHandler mTaskHandler;
  
  private boolean login = false;
  
  @Override
  public void onCreate() {
    super.onCreate();

    // params
    mVersion = getVersionString(this);
    mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

    // These registrations come before the APPLICATION_BOOT broadcast below; moving the broadcast
    // earlier would send it before they are set up.
    new ApplicationBootReceiver().register(this);
    new DeviceNetStatusReceiver().register(this);
    new ReadStatusReceiver().register(this);
    new LoggedInOutBroadcastReceiver().register(this);

    // Create a separate thread to perform asynchronous tasks that should not
    // block the UI thread.
    mTaskThread = new HandlerThread("LauncherApplication-AsyncThread");
    mTaskThread.start();
    // getLooper() waits until the started thread has prepared its looper, so this handler runs its
    // messages on the worker thread, not the main one.
    mTaskHandler = new TaskHandler(mTaskThread.getLooper());

    // Send broadcast after the setup of other parameters for internal usage
    Intent applicationBootIntent = new Intent(ApplicationBootReceiver.APPLICATION_BOOT);
    sendBroadcast(applicationBootIntent);
    
    // Runs last, so neither ZChat nor its topic list exists yet while the receivers and the boot
    // broadcast are being set up.
    loadZChat();
  }

  public void setLogin(boolean login) {
    this.login = login;
  }

  public boolean getLogin () {
    return login;
  }

  //加载封面栏目
  private List<TopicItem> loadTopicItems () {
    // Builds sixteen cover topics, each with a display label and an image decoded from the asset
    // file of the same name. Every image is read synchronously, here on the thread running
    // onCreate.
    List<TopicItem> topicItems = new ArrayList<TopicItem>();

    TopicItem t_car = new TopicItem();
    t_car.item_img = Helpers.getImageFromAssetFile(this, "t_car.png");
    t_car.item_img_name = "t_car.png";
    t_car.item_name = "汽车";

    TopicItem t_edu = new TopicItem();
    t_edu.item_img = Helpers.getImageFromAssetFile(this, "t_edu.png");
    t_edu.item_name = "教育";
    t_edu.item_img_name = "t_edu.png";

    TopicItem t_fashion = new TopicItem();
    t_fashion.item_img = Helpers.getImageFromAssetFile(this, "t_fashion.png");
    t_fashion.item_img_name = "t_fashion.png";
    t_fashion.item_name = "时尚";

    TopicItem t_finance = new TopicItem();
    t_finance.item_img = Helpers.getImageFromAssetFile(this, "t_finance.png");
    t_finance.item_img_name = "t_finance.png";
    t_finance.item_name = "财经";

    TopicItem t_food = new TopicItem();
    t_food.item_img = Helpers.getImageFromAssetFile(this, "t_food.png");
    t_food.item_img_name = "t_food.png";
    t_food.item_name = "美食";

    TopicItem t_fun = new TopicItem();
    t_fun.item_img = Helpers.getImageFromAssetFile(this, "t_fun.png");
    t_fun.item_img_name = "t_fun.png";
    t_fun.item_name = "文娱";

    TopicItem t_health = new TopicItem();
    t_health.item_img = Helpers.getImageFromAssetFile(this, "t_health.png");
    t_health.item_img_name = "t_health.png";
    t_health.item_name = "健康";

    TopicItem t_home = new TopicItem();
    t_home.item_img = Helpers.getImageFromAssetFile(this, "t_home.png");
    t_home.item_img_name = "t_home.png";
    t_home.item_name = "家居";

    TopicItem t_hotnews = new TopicItem();
    t_hotnews.item_img = Helpers.getImageFromAssetFile(this, "t_hotnews.png");
    t_hotnews.item_img_name = "t_hotnews.png";
    t_hotnews.item_name = "热点";

    TopicItem t_house = new TopicItem();
    t_house.item_img = Helpers.getImageFromAssetFile(this, "t_house.png");
    t_house.item_img_name = "t_house.png";
    t_house.item_name = "房产";

    TopicItem t_more = new TopicItem();
    t_more.item_img = Helpers.getImageFromAssetFile(this, "t_more.png");
    t_more.item_img_name = "t_more.png";
    t_more.item_name = "添加更多";

    TopicItem t_news = new TopicItem();
    t_news.item_img = Helpers.getImageFromAssetFile(this, "t_news.png");
    t_news.item_img_name = "t_news.png";
    t_news.item_name = "新闻";

    TopicItem t_newspaperexpress = new TopicItem();
    t_newspaperexpress.item_img = Helpers.getImageFromAssetFile(this, "t_newspaperexpress.png");
    t_newspaperexpress.item_img_name = "t_newspaperexpress.png";
    t_newspaperexpress.item_name = "本报快讯";

    TopicItem t_service = new TopicItem();
    t_service.item_img = Helpers.getImageFromAssetFile(this, "t_service.png");
    t_service.item_img_name = "t_service.png";
    t_service.item_name = "服务";

    TopicItem t_sports = new TopicItem();
    t_sports.item_img = Helpers.getImageFromAssetFile(this, "t_sports.png");
    t_sports.item_img_name = "t_sports.png";
    t_sports.item_name = "体育";

    TopicItem t_travel = new TopicItem();
    t_travel.item_img = Helpers.getImageFromAssetFile(this, "t_travel.png");
    t_travel.item_img_name = "t_travel.png";
    t_travel.item_name = "旅游";

    // The order of these add calls, not the order of declaration, sets the topic order: the
    // newspaper-express item comes first and the add-more entry last.
    topicItems.add(t_newspaperexpress);
    topicItems.add(t_news);
    topicItems.add(t_hotnews);
    topicItems.add(t_finance);
    topicItems.add(t_service);
    topicItems.add(t_fun);
    topicItems.add(t_sports);
    topicItems.add(t_edu);
    topicItems.add(t_health);
    topicItems.add(t_car);
    topicItems.add(t_house);
    topicItems.add(t_travel);
    topicItems.add(t_food);
    topicItems.add(t_home);
    topicItems.add(t_fashion);
    topicItems.add(t_more);

    // Each topic is also passed to the TopicItemHandler singleton. This runs inside loadZChat
    // after setDbHelper, so the helper is already on zchat by this point.
    for (int i = 0; i < topicItems.size(); i ++)
      TopicItemHandler.getInstance().add(topicItems.get(i));
    
    return topicItems;
  }
  
  private void loadZChat () {
    zchat = new ZChat();
    // The helper must be set before the next line loads topics. The topic loading goes through
    // TopicItemHandler, and handlers such as DownloadHandler copy the helper from zchat only once,
    // when first created.
    zchat.setDbHelper(new DBHelperImpl(this));
    zchat.setTopicItems(loadTopicItems());
    // init() is called only after the helper and the topic list are in place.
    zchat.init();
  }
  
  /**
   * Returns the static field, so every caller shares one object.
   */
  public ZChat getZChat() {
    return zchat;
  }

  /**
   * Returns the package name and version code.
   */
  private static String getVersionString(Context context) {
    try {
      // Looks up this app's own package. The result is PACKAGE_NAME, a colon, then the integer
      // versionCode; for example, version code 7 gives the package name followed by ":7".
      PackageInfo pi = context
          .getPackageManager()
          .getPackageInfo(PACKAGE_NAME, 0);
      return PACKAGE_NAME + ":" + String.valueOf(pi.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.error("LauncherApplication-Could not retrieve package info");
      // A missing own package is treated as fatal: the exception propagates out of onCreate and
      // stops application startup.
      throw new RuntimeException(e);
    }
  }


  /**
   * Requests the service to start.
   */
  public void requestStartService() {
    // Only queues the request; TaskHandler starts the service later, on the worker thread.
    mTaskHandler.sendMessage(mTaskHandler
        .obtainMessage(TaskHandler.MESSAGE_START_SERVICE));
  }

  public void requestUpdateUser() {
    mTaskHandler.sendEmptyMessage(TaskHandler.MESSAGE_UPDATE_USER);
  }


  /**
   * Internal thread used to execute tasks in the background.
   */
  private class TaskHandler extends Handler {
    /** Handler message id to start the service. */
    private static final int MESSAGE_START_SERVICE = 1;
    private static final int MESSAGE_UPDATE_USER = 2;

    public TaskHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      Logger.debug("LauncherApplication-handleMessage: " + msg.what);

      switch (msg.what) {
      case MESSAGE_START_SERVICE:
        // startService is called on the outer application, so the service is started from the
        // application context.
        Intent service = new Intent(LauncherApplication.this, ZChatService.class);
        startService(service);
        break;
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    Logger.warn("LauncherApplication-Device is on low memory.");
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }

}
