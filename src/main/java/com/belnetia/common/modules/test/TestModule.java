package com.belnetia.common.modules.test;

import android.content.Context;
import android.content.Intent;

import com.belnetia.android.service_aidl_beans.ZChatService;

import java.util.Map;

public class TestModule extends com.belnetia.common.modules.Module {
	
	/**
	 * Binds to ZChatService, spins until mService is set, calls test(null), then unbinds. A call
	 * that throws is logged and gives null.
	 */
	public Map<String, Object> receiveData(Context context) {
		MyServiceConnection serviceConn = new MyServiceConnection();
		Intent service = new Intent(context, ZChatService.class);
		context.bindService(service, serviceConn, Context.BIND_AUTO_CREATE);
		Map<String, Object> data = null;
		// Spin until the service is connected; a failed call leaves data null
		while (true) {
			if (mService != null) {
				try {
					data = mService.test(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		if (mService != null) {
			context.unbindService(serviceConn);
		}
		return data;
	}
	
	@Override
	public String toString() {
		return "TestModule";
	}
}
