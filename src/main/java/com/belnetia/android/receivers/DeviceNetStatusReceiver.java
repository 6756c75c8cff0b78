/*
 * Keeps NetUtil's network status and type in step with the device. register subscribes to
 * connectivity-change broadcasts. Each onReceive calls getCurrentState, which records the
 * connection type in NetUtil and returns whether a network is connected. onReceive then stores
 * available or unavailable to match that result.
 */
package com.belnetia.android.receivers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnetia.common.connection.NetStatus;
import com.belnetia.common.connection.NetType;
import com.belnetia.common.connection.NetUtil;

/**
 * 设备网络变化广播接收器
 *
 */
public class DeviceNetStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getCurrentState(context)) {
            NetUtil.getInstance().setNetStatus(context, NetStatus.avaliable);
        } else {
            NetUtil.getInstance().setNetStatus(context, NetStatus.unavaliable);
        }
    }

    /**
     * 检查网络类型和网络连接状态
     * @param context 应用上下文
     * @return true or false
     */
    public boolean getCurrentState(Context context){
        boolean netStatus = false;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currNetworkInfo = connManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the type becomes none and the
        // result stays false.
        if (currNetworkInfo == null || !currNetworkInfo.isConnected()) {
            NetUtil.getInstance().setNetType(NetType.none);
        } else {
            NetworkInfo mobileNetworkInfo = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetworkInfo = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is checked first, so when both Wi-Fi and mobile report connected the type is
            // wifi. If neither reports connected while the active network does, the type is left
            // as it was before this call.
            if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                NetUtil.getInstance().setNetType(NetType.wifi);
            } else if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
                NetUtil.getInstance().setNetType(NetType.mobile);
            }
            // True whenever the active network is connected, whichever type was recorded above.
            netStatus = true;
        }
        return netStatus;
    }
    /**
     * 注册设备网络变化广播接收器
     * @param application 应用全局上下文
     */
    public void register(Application application){
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(this, netFilter);
    }
}
