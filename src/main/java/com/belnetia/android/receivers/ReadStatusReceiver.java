/*
 * Handles the read-status-changed broadcast by comparing ReadFactory's current status with the
 * last one saved under "read_status" in the shared cache. When they match it stops silently.
 * Otherwise it saves the new status and logs it.
 */
package com.belnetia.android.receivers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belnetia.common.ZChat;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.connection.ReadFactory;
import com.belnetia.common.connection.ReadStatus;
import com.belnetia.common.log.Logger;

/**
 * 阅读状态改变广播接收器
 *
 */
public class ReadStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(READ_STATUS_CHANGED)) {
            Cache cacheManager = ZChat.getCache();
            if(cacheManager != null){
                // The stored enum is read back through toString and stringToEnum, so an unchanged
                // status returns here, before both the cache write and the log line.
                Object value = cacheManager.get("read_status");
                if (value != null) {
                    ReadStatus preStatus = ReadStatus.stringToEnum(value.toString());
                    if(preStatus == ReadFactory.getInstance().getStatus()){
                        return ;
                    }
                }
                cacheManager.put("read_status", ReadFactory.getInstance().getStatus());
            }
            // Also reached when there is no cache at all; the change is then logged but not
            // stored.
            Logger.info("ReadStatusReceiver-接收到改变阅读状态广播，将改为："
                    + ReadFactory.getInstance().getStatus());
        }
    }

    public final static String READ_STATUS_CHANGED="read_status_changed";

    /**
     * 注册阅读状态广播接收器
     * @param application 应用全局上下文
     */
    public void register(Application application){
        IntentFilter readStatusFilter = new IntentFilter(READ_STATUS_CHANGED);
        application.registerReceiver(this, readStatusFilter);
    }
}
