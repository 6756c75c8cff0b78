/*
 * Abstract base for feature modules that reach the application's remote service over AIDL.
 * Subclasses create a MyServiceConnection when they bind. Its callbacks write the binder proxy
 * into the static mService, which every instance of every subclass shares, and clear it on
 * disconnect.
 */
package com.belnetia.common.modules;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.provider.DBHelper;
import com.belnetia.android.service_aidl_beans.IApplicationService;

/**
 * 模块的抽象基类。
 */
public abstract class Module {
	/**
	 * volatile, so a thread polling for a non-null value sees the write made by the connection
	 * callback.
	 */
	protected static volatile IApplicationService mService = null;
	/**
	 * Evaluated once, when the Module class is initialized, so LauncherApplication.zchat must
	 * already be set by then.
	 */
	protected static DBHelper dbHelper = LauncherApplication.zchat.getDbHelper();
	
	public class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			/*
			 * 从ServiceConnection对象可以获取Service的IBinder对象。 onServiceConnected()函数中参
			 * IBinder service 是在ZChatService的onBind()函数中返回的。
			 * 
			 * 只有获取到可以和Service进行双向通信的对象才能调用Service中的各种方法。
			 */
			mService = IApplicationService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	}
}
