/*
 * Runs as an Android bound service that exposes app data to activities through an
 * IApplicationService binder, and also reacts to start requests that carry a request code. Each
 * binder method packs its arguments into a list and hands it to a singleton logic object, passing
 * the service itself as context. It then casts the returned object to the type the interface
 * expects. onCreate must run before any binder call, since it sets the context those calls use and
 * fills the static zchat and preference fields that other classes read. A start intent with the
 * update request code begins downloading the new package on a background thread.
 */
package com.belnetia.android.service_aidl_beans;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.belnetia.android.R;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.service_aidl_beans.logic.DefaultPlateDataServiceLogic;
import com.belnetia.android.service_aidl_beans.logic.DetectAppUpdateLogic;
import com.belnetia.android.service_aidl_beans.logic.HotRegionDataServiceLogic;
import com.belnetia.android.service_aidl_beans.logic.PaperDataServiceLogic;
import com.belnetia.android.service_aidl_beans.logic.PaperServiceLogic;
import com.belnetia.android.service_aidl_beans.logic.PlateDataServiceLogic;
import com.belnetia.android.service_aidl_beans.logic.PreviewHotRegionDataServiceLogic;
import com.belnetia.android.service_aidl_beans.logic.RegionResourceServiceLogic;
import com.belnetia.android.service_aidl_beans.logic.UserAuthLogic;
import com.belnetia.common.ZChat;
import com.belnetia.common.log.Logger;
import com.belnetia.common.protocal.xml.TestXMLProtocal;
import com.belnetia.common.utils.NotificationKey;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName:		ZChatService
 * @Description: 	应用服务。提供业务数据和业务逻辑处理。
 */
public class ZChatService extends Service {

	private static final String TAG = "ZChatService";
	
	 protected static final boolean DEBUG = true;
	
	private Context context;
	private LauncherApplication laucherApplication;
	public  static ZChat zchat;
	public static SharedPreferences mPrefs;
	
	/**
	 * 服务层对上层Activity的一些支持。
	 */
	private IApplicationService.Stub stub = new IApplicationService.Stub() {
		
		
		// Parses the bundled raw test resource; any failure is printed and null is returned
		// instead of a map.
		@SuppressWarnings("unchecked")
		@Override
		public Map test(List<String> params) throws RemoteException {
			
			Map<String,Object> ret = null;
			try {
				InputStream is = context.getResources().openRawResource(R.raw.test);
				ret = TestXMLProtocal.getInstance().parse(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		
		@Override
		public Map loadPaper(String code) throws RemoteException {
			List<String> params = new ArrayList<String>();
			params.add(code);
			return (Map) PaperServiceLogic.getInstance().logic(context, params );
		}


		@Override
		public Map loadPaperDatas() throws RemoteException {
			return (Map) PaperDataServiceLogic.getInstance().logic(context, null);
		}


		@Override
		public Map loadDefaultPlateData(String id, String volumelId)
				throws RemoteException {
			List<String> params = new ArrayList<String>();
			params.add(id);
			params.add(volumelId);
			// DefaultPlateDataServiceLogic reads index 0 as the paper id and index 1 as the issue
			// id, so this order must be kept.
			return (Map) DefaultPlateDataServiceLogic.getInstance().logic(context,params);
		}


		@Override
		public int downloadRegionSrc(String srcUrl) throws RemoteException {
			List<String> param = new ArrayList<String>();
			param.add(srcUrl);
			// The result is cast and unboxed to int, so the logic object is expected to return an
			// Integer here.
			return (Integer) RegionResourceServiceLogic.getInstance().logic(context,param);
		}


		@Override
		public Map loadPlateData(String paperId, String volumelId)
				throws RemoteException {
			List<String> params = new ArrayList<String>();
			params.add(paperId);
			params.add(volumelId);
			return (Map) PlateDataServiceLogic.getInstance().logic(context,params);
		}


		@Override
		public Map loadHotRegionDatas(String regionId) throws RemoteException {
			List<String> param = new ArrayList<String>();
			param.add(regionId);
			return (Map) HotRegionDataServiceLogic.getInstance().logic(context,param);
		}


		@Override
		public Map previewHotRegionDatas(String regionId)
				throws RemoteException {
			List<String> param = new ArrayList<String>();
			param.add(regionId);
			return (Map) PreviewHotRegionDataServiceLogic.getInstance().logic(context,param);
		}


		@Override
		public Map authCustomer(String username, String password)
				throws RemoteException {
			List<String> params = new ArrayList<String>();
			params.add(username);
			params.add(password);
			return (Map) UserAuthLogic.getInstance().logic(context, params);
		}


		@SuppressWarnings("unchecked")
		@Override
		public List detectAppUpdate() throws RemoteException {
			// Returns null when the version check fails and an empty list when the app is current.
			// Otherwise it returns the release notes map, if parsed, followed by a map holding the
			// new version string.
			return (List) DetectAppUpdateLogic.getInstance().logic(context,null);
		}
		
	};
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The service itself is the context that every binder call forwards, so the binder methods
		// depend on this assignment.
		this.context = this;
		this.laucherApplication = (LauncherApplication) this.getApplication();
		zchat = laucherApplication.getZChat();
		// Stored statically so other classes can read the default preferences without holding a
		// context.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (DEBUG)
			Logger.info(TAG + "-Start application service.");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info(TAG + "-on bind.");
		return this.stub;
	}

	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		if(intent != null){
			
			// A missing extra falls back to NONE, which the switch ignores.
			int reqCode = intent.getIntExtra("reqCode", NotificationKey.NONE);
			
			switch (reqCode) {
			
			case NotificationKey.NONE:
				break;
				
			// 下载并安装新版本
			case NotificationKey.APP_UPDATE_NOTICE:
				// The download does network and file work, so it runs off the thread that calls
				// onStart. Only NumberFormatException is caught here because downloadAPK catches
				// its own exceptions.
				new Thread() {
					public void run() {
						try {
							DetectAppUpdateLogic.getInstance().downloadAPK( context );
						}catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			default:break;
			}
		
		}
	}
	
	

}
