/*
 * A singleton holding the current network type and status. When the status becomes available, it
 * starts a thread that picks a server through AppNet and then marks BootActivity as detected. When
 * the status becomes unavailable, it marks reading offline directly.
 */
package com.belnetia.common.connection;

import android.content.Context;

import com.belnetia.android.BootActivity;
import com.belnetia.common.log.Logger;

public class NetUtil {
	
	private NetType netType;
	private NetStatus netStatus;
	
	private static NetUtil instance = new NetUtil();
	
	private NetUtil(){}
	
	String TAG = "NetUtil";
	
	public static NetUtil getInstance(){
		return instance;
	}
		
	public void setNetType(NetType netType){
		Logger.info(TAG+"-Current net type is : "+netType.toString());
		this.netType = netType;
	}
	
	public void setNetStatus(final Context context,NetStatus netStatus) {
		Logger.info(TAG + "-设置网络状态为：" + netStatus);
		this.netStatus = netStatus;
		if (this.netStatus == NetStatus.avaliable) {
			// Runs off the caller's thread because server detection pings and can wait up to three
			// seconds.
			new Thread() {

				@Override
				public void run() {
					AppNet.detectLinkedNet(context);
					BootActivity.setDetected(true);
				}

			}.start();

		} else if (this.netStatus == NetStatus.unavaliable) {
			ReadFactory.getInstance().setStatus(context,ReadStatus.offline);
		}
	}
	
	public NetType getCurrentNetType(){
		return this.netType;
	}
}
