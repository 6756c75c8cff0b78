/*
 * Base for request handlers: each subclass implements logic to turn a request list into a response
 * object, using the connection handler fetched from the module manager.
 */
package com.belnetia.android.service_aidl_beans;

import android.content.Context;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.common.modules.connect.ConnectionHandler;
import com.belnetia.common.modules.connect.ConnectionModule;

import java.util.List;

public abstract class AbstractServiceLogic {
	/**
	 * Fetched when each instance is built, so LauncherApplication.zchat must already be set by
	 * then.
	 */
	public ConnectionHandler handler = (ConnectionHandler) LauncherApplication.zchat
			.getModuleManager().getModule(ConnectionModule.class);

	/**
	 * @param context
	 * @param request
	 * @return the response
	 */
	public abstract Object logic(Context context, List<?> request);
}
