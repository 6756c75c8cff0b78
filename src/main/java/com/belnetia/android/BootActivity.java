/*
 * Shows the boot screen, gets the user's acceptance of the protocol once, and then gates entry to
 * WelcomeActivity behind a series of startup checks. On first launch an accept/exit dialog
 * appears, followed by an offer to install a desktop shortcut. Either path ends by running
 * BootTask. BootTask waits in the background until another component calls setDetected(true), the
 * one shared flag between the two threads. It then checks the module manager, SD card mount, free
 * space and folder creation, either quitting through a dialog or starting the service and
 * WelcomeActivity.
 */
package com.belnetia.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.belnetia.android.app.BaseActivity;
import com.belnetia.android.preferences.Preferences;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.ModuleManager;
import com.belnetia.common.modules.system.SystemModule;
import com.belnetia.common.utils.Helpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class BootActivity extends BaseActivity {

    private static final String TAG = "BootActivity";
    private LinearLayout layout;
    /**
     * Static and volatile so a value written by setDetected on any thread is seen by the loop in
     * BootTask.doInBackground; it is never reset here, so once true every later BootTask passes
     * its wait at once.
     */
    private static volatile boolean detected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG + "-onCreate()");
        setContentView(R.layout.boot);
        super.onCreate(savedInstanceState);
        //将当前对象缓存
        zchat.getCache().put(TAG, this);
        // 设置背景图片
        try {
            // layout must already have been assigned by initComponents by this point; the soft
            // reference is dereferenced immediately, so the drawable is applied while it is still
            // strongly reachable.
            InputStream in = getResources().getAssets().open("boot.png");
            SoftReference<Drawable> drawable = new SoftReference<Drawable>(new BitmapDrawable(in));
            layout.setBackgroundDrawable(drawable.get());
            // If open or decoding throws, the stream is never closed and the screen keeps its
            // default background, but startup continues to the acceptance check.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Once acceptance is stored, later launches skip both dialogs and go straight to BootTask.
        if (Preferences.getAcceptStatus(mPrefs)) {
            new BootTask().execute();
        } else {
            // 点击事件
            DialogInterface.OnClickListener accept = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Saved before the shortcut question, so that question is only ever asked on
                    // the launch where the user first accepts; either button then starts BootTask.
                    Preferences.setAcceptStatus(mPrefs, "yes");
                    Helpers.showDialog(
                            BootActivity.this
                            , "提示"
                            , "生成快捷方式到桌面？"
                            , new int[]{R.string.sure, R.string.cancel}
                            , new DialogInterface.OnClickListener[]{
                                    // 安装快捷方式
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            Helpers.installShortCut(BootActivity.this);
                                            new BootTask().execute();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            new BootTask().execute();
                                        }
                                    }
                            }
                    );
                }
            };
            DialogInterface.OnClickListener exit = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Exiting stores nothing, so the protocol dialog appears again on the next
                    // launch.
                    System.exit(0);
                }
            };
            Helpers.showDialog(this, R.string.protocol_title, R.string.protocol, new int[]{R.string.accept, R.string.exit}, new DialogInterface.OnClickListener[]{accept, exit});
        }
    }


    //设置网络检测情况
    public static void setDetected(boolean result) {
        // This is the only way the waiting loop in BootTask can finish.
        detected = result;
    }

    protected void initComponents() {
        // Must run before onCreate sets the background, since that step dereferences layout.
        layout = (LinearLayout) findViewById(R.id.boot);
    }

    protected void initDatas() {

    }

    protected void setComponentListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG + "-onResume()");
    }

    private class BootTask extends AsyncTask<String, Integer, String> {

        /**
         * Keeps looping on the worker thread until detected becomes true; the returned null is
         * ignored by onPostExecute.
         */
        protected String doInBackground(String... str) {
            try {
                // 等待网络检测完成
                while (!detected) {

                }
                Logger.info(TAG + "-已完成网络检测。");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The checks run in a fixed order: module manager, SD card mount, free space, then
            // folder creation; the first failure shows a dialog whose only button finishes the
            // activity and kills the process.
            if (zchat.getModuleManager() == null) {
                Logger.warn(TAG + "-模块管理加载失败，退出应用");
                DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                };
                Helpers.showDialog(BootActivity.this, R.string.tip, R.string.launcherError, new int[]{R.string.sure}, new DialogInterface.OnClickListener[]{quitListener});
                return;
            }
            ModuleManager moduleManager = zchat.getModuleManager();
            // When getModule returns null, no branch below runs, so nothing is launched and the
            // boot screen stays up.
            SystemModule systemModule = (SystemModule) moduleManager.getModule(SystemModule.class);
            if (systemModule != null) {
                if (!systemModule.isSDCardMounted()) {
                    Logger.warn(TAG + "-SD卡没有挂载");
                    DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);
                        }
                    };
                    Helpers.showDialog(BootActivity.this, R.string.tip, R.string.mediaMountError, new int[]{R.string.sure}, new DialogInterface.OnClickListener[]{quitListener});
                } else if (systemModule.freeSize() < 5242880L) {
                    Logger.warn(TAG + "-SD卡剩余空间不足");
                    DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);
                        }
                    };
                    Helpers.showDialog(BootActivity.this, R.string.tip, R.string.mediaIdleError, new int[]{R.string.sure}, new DialogInterface.OnClickListener[]{quitListener});
                } else {
                    try {
                        // A false result stops the launch with a dialog, but an exception is only
                        // logged and the code falls through to start the service and
                        // WelcomeActivity.
                        if (!systemModule.createFS()) {
                            DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    System.exit(0);
                                }
                            };
                            Helpers.showDialog(BootActivity.this, R.string.tip, R.string.createFolderError, new int[]{R.string.sure}, new DialogInterface.OnClickListener[]{quitListener});
                            return;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Logger.warn(TAG + "-文件夹创建失败");
                    }
                    try {
                        // onPostExecute runs on the main thread, so this 500 ms pause also holds
                        // the UI before the next screen starts.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The service is requested before WelcomeActivity starts, and finishing
                    // afterwards removes this screen from the back stack.
                    launcherApplication.requestStartService();
                    Intent welcome = new Intent(BootActivity.this, WelcomeActivity.class);
                    startActivity(welcome);
                    BootActivity.this.finish();
                }
            }
        }
    }

    /**
     * Returns the same TAG string that onCreate uses as this activity's cache key.
     */
    public String toString() {
        return TAG;
    }
}
