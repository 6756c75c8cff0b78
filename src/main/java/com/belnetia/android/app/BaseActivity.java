/*
 * Abstract base for the app's activities: on creation it wires up shared state (the application's
 * ZChat instance, default preferences and a crash handler), then runs the subclass setup hooks in
 * a fixed order. A handler bound to the main looper lets any thread show or hide one lazily
 * created progress dialog by sending message code 1 or 2.
 */
package com.belnetia.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.belnetia.android.R;
import com.belnetia.android.handler.exception.ApplicationCrashHandler;
import com.belnetia.common.ZChat;
import com.belnetia.common.log.Logger;

public abstract class BaseActivity extends Activity {
  protected static final boolean DEBUG = true;
  public static final int SHOWPROGRESSDIALOG = 1;
  public static final int CLOSEPROGRESSDIALOG = 2;

  protected Context context;
  protected LauncherApplication launcherApplication;
  /**
   * Static, so every activity shares one reference, and each onCreate overwrites it with the
   * application's instance; mPrefs below works the same way.
   */
  public static ZChat zchat;
  public static SharedPreferences mPrefs;
  
  /**
   * Bound to the main looper, so a worker thread can send SHOWPROGRESSDIALOG or
   * CLOSEPROGRESSDIALOG here and the dialog is only touched on the UI thread.
   */
  public Handler uiHandler = new MainThreadHandler(Looper.getMainLooper());

  private ProgressDialog mProgressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Logger.debug(toString() + "-onCreate()");
    // Replaces the process-wide default handler each time an activity is created, so the most
    // recently created activity is the one given to the crash handler.
    Thread.setDefaultUncaughtExceptionHandler(new ApplicationCrashHandler(this));

    context = this;
    launcherApplication = (LauncherApplication)getApplication();
    zchat = launcherApplication.getZChat();
    mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    ZChat.getCache().put(this.toString(), context);
    
    // Hooks run in this order: views first, then listeners that may refer to them, then data
    // loading. A subclass can rely on each earlier step being done.
    initComponents();
    setComponentListeners();
    initDatas();
  }

  protected abstract void initComponents();

  protected abstract void setComponentListeners();

  protected abstract void initDatas();

  public Handler getMainThreadHandler() {
    return uiHandler;
  }

  class MainThreadHandler extends Handler {
    public MainThreadHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case SHOWPROGRESSDIALOG:
        showProgressDialog();
        break;

      case CLOSEPROGRESSDIALOG:
        dismissProgressDialog();
        break;
      }

      super.handleMessage(msg);
    }
  }

  private ProgressDialog showProgressDialog() {
    // The dialog is built once and reused; later calls only show it again.
    if (mProgressDialog == null) {
      ProgressDialog dialog = new ProgressDialog(this);

      dialog.setTitle(R.string.tip);
      dialog.setMessage(getString(R.string.loading));
      dialog.setIndeterminate(true);
      dialog.setCancelable(true);
      mProgressDialog = dialog;
    }
    mProgressDialog.show();
    return mProgressDialog;
  }

  private void dismissProgressDialog() {
    try {
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
      }
    } catch (IllegalArgumentException ex) {
      // ignore it
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    Logger.debug(toString() + "-onResume()");
  }

}
