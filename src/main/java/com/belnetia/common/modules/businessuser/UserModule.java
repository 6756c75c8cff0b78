/*
 * Authenticates a user through the remote service. authCustomer binds to ZChatService, waits for
 * the shared mService binder, passes the user's name and password to it, and returns the resulting
 * map, or null if the call failed.
 */
package com.belnetia.common.modules.businessuser;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.belnetia.android.service_aidl_beans.User;
import com.belnetia.android.service_aidl_beans.ZChatService;
import com.belnetia.common.modules.Module;

import java.util.Map;

public class UserModule extends Module {
	public static final String TAG = "UserModule";

	/**
	 * 用户登录，验证用户信息合法性。
	 */
	public Map authCustomer(Context ctx, User user) {
		Map map = null;
		/*
		 * 在调用AIDL中方法之前，先bind到service。 在ServiceConnection对象中获取AIDL中的Binder
		 * 对象。
		 */
		ServiceConnection serviceConnection = new MyServiceConnection();
		Intent serviceIntent = new Intent(ctx, ZChatService.class);
		ctx.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		// Loops with no timeout until onServiceConnected sets mService. A call that throws is
		// not retried: map stays null.
		while (true) {
			// mService is static, so a binder left by an earlier binding lets this check pass at
			// once, without waiting for the new connection.
			if (mService != null) {
				try {
					map = mService.authCustomer(user.getUsername(),
							user.getPassword());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unbinding is skipped when onServiceDisconnected cleared mService during the
				// call.
				if (mService != null) {
					ctx.unbindService(serviceConnection);
				}
				break;
			}
		}
		return map;
	}
}
