/*
 * A singleton holding whether reading is online or offline, which announces changes. setStatus
 * stores the new status, then looks up a "read_status" entry in the shared cache. If that entry
 * parses to the same status, it returns silently; otherwise it sends a "read_status_changed"
 * broadcast.
 */
package com.belnetia.common.connection;

import android.content.Context;
import android.content.Intent;

import com.belnetia.common.ZChat;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.log.Logger;

public class ReadFactory {
	private static final String TAG = "ReadStatusUtil";
	public static final boolean DEBUG = true;
	
	private static ReadFactory instance = new ReadFactory();
	
	private ReadFactory() {
	}
	
	public static ReadFactory getInstance() {
		return instance;
	}

	private ReadStatus status = ReadStatus.online;
	
	public synchronized void setStatus(Context context,ReadStatus status) {
		this.status = status;
		Cache cacheManager = ZChat.getCache();
		if (cacheManager != null ) {
			Object value = cacheManager.get("read_status");
			// With no cache entry, the broadcast is always sent.
			if (value != null) {
				ReadStatus preStatus = ReadStatus.stringToEnum(value.toString());
				if (preStatus == status) {
					return;
				}	
			}
		}
	
		Logger.info(TAG +"-"+ "Read status has changed to : " + status.toString());
		Intent bc = new Intent("read_status_changed");
		context.sendBroadcast(bc);
	}
	
	public ReadStatus getStatus() {
		return this.status;
	}
	
	
}
