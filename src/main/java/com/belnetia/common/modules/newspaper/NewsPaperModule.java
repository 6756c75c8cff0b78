/*
 * Gives activities access to newspaper data. loadPaper hands the issue id straight to
 * PaperServiceLogic. Every other method binds to ZChatService, waits for the shared static
 * mService binder set by MyServiceConnection, makes one remote call, unbinds and returns the
 * result. Results are the maps the service returns, or null when the call throws;
 * downloadRegionSrc returns 0 in that case.
 */
package com.belnetia.common.modules.newspaper;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.belnetia.android.service_aidl_beans.ZChatService;
import com.belnetia.android.service_aidl_beans.logic.PaperServiceLogic;
import com.belnetia.common.modules.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报纸信息的逻辑处理模块。
 */
public class NewsPaperModule extends Module {
	
	public static final String TAG="NewsPaperModule";
	
	/**
	 * 根据号码，初始化一期数据（栏目的信息和文章的信息）。
	 */
	public Map<String, Object> loadPaper(Context ctx, String fileid) {
		// PaperServiceLogic.logic takes a list of parameters; here the list holds only the issue
		// id.
		List<String> params = new ArrayList<String>();
		params.add(fileid);
		// The cast checks only that the result is a Map; its key and value types are not verified
		// at this point.
		return (Map<String, Object>) PaperServiceLogic.getInstance()
				.logic(ctx, params);
	}
	/**
	 * 获取报纸所有版数据的摘要（只包括版ID和版面名称）。
	 */
	public Map<String, Object> loadPaperDatas(Context ctx) {
		Map<String, Object> datas = null;
		/*
		 * 在调用AIDL中方法之前，先bind到service。 在ServiceConnection对象中获取AIDL中的Binder
		 * 对象。
		 */
		ServiceConnection serviceConnection = new MyServiceConnection();
		Intent serviceIntent = new Intent(ctx, ZChatService.class);
		// BIND_AUTO_CREATE starts the service if it is not running, so the wait below can end once
		// the connection callback fires.
		ctx.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		// Busy-waits until mService is non-null. Because mService is static, a binder left by any
		// earlier module binding ends the wait at once.
		while (true) {
			if (mService != null) {
				try {
					datas = mService.loadPaperDatas();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed call is not retried: datas stays null.
				}
				// Unbinding is skipped when onServiceDisconnected cleared mService during the
				// remote call.
				if (mService != null) {
					ctx.unbindService(serviceConnection);
				}
				break;
			}
		}
		return datas;
	}
	/**
	 * 根据版面ID和期号ID得到默认的所有稿件列表（例：得到一版的所有稿件列表）。
	 */
	public Map<String, Object> loadDefaultPlateDatas(Context ctx, String plateId, String vid) {
		Map<String, Object> datas = null;
		/*
		 * 在调用AIDL中方法之前，先bind到service。 在ServiceConnection对象中获取AIDL中的Binder
		 * 对象。
		 */
		ServiceConnection serviceConnection = new MyServiceConnection();
		Intent serviceIntent = new Intent(ctx, ZChatService.class);
		ctx.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		while (true) {
			if (mService != null) {
				try {
					datas = mService.loadDefaultPlateData(plateId, vid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mService != null) {
					ctx.unbindService(serviceConnection);
				}
				break;
			}
		}
		return datas;
	}
	
	/**
	 * 获取版面中某个稿件对应期的详细信息（单个稿件内容）。
	 */
	public Map<String, Object> loadPlateDatas(Context ctx, String regionId, String vid) {
		Map<String, Object> datas = null;
		/*
		 * 在调用AIDL中方法之前，先bind到service。 在ServiceConnection对象中获取AIDL中的Binder
		 * 对象。
		 */
		ServiceConnection serviceConnection = new MyServiceConnection();
		Intent serviceIntent = new Intent(ctx, ZChatService.class);
		ctx.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		while (true) {
			if (mService != null) {
				try {
					datas = mService.loadPlateData(regionId, vid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if (mService != null) {
					ctx.unbindService(serviceConnection);
				}
				break;
			}
		}
		return datas;
	}
	
	/**
	 * 下载稿件。
	 */
	public int downloadRegionSrc(final Context ctx, String url) {
		// Returned as 0 when the remote call throws RemoteException.
		int fileSize = 0;
		/*
		 * 在调用AIDL中方法之前，先bind到service。 在ServiceConnection对象中获取AIDL中的Binder
		 * 对象之后，就可以实现service与activity之间的通信。
		 */
		ServiceConnection serviceConnection = new MyServiceConnection();
		Intent serviceIntent = new Intent(ctx, ZChatService.class);
		ctx.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		while (true) {
			if (mService != null) {
				try {
					fileSize = mService.downloadRegionSrc(url);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if (mService != null) {
					ctx.unbindService(serviceConnection);
				}
				break;
			}
		}
		return fileSize;
	}
	
	/**
	 * 根据稿件ID获取其在热点区域的详细信息。
	 */
	public Map<String, Object> loadHotRegionDatas(Context ctx, String regionId) {
		Map<String, Object> datas = null;
		/*
		 * 在调用AIDL中方法之前，先bind到service。 在ServiceConnection对象中获取AIDL中的Binder
		 * 对象。
		 */
		ServiceConnection serviceConnection = new MyServiceConnection();
		Intent serviceIntent = new Intent(ctx, ZChatService.class);
		ctx.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		while (true) {
			if (mService != null) {
				try {
					// Same bind, wait, call and unbind sequence as loadPlateDatas, keyed only by
					// the region id.
					datas = mService.loadHotRegionDatas(regionId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if (mService != null) {
					ctx.unbindService(serviceConnection);
				}
				break;
			}
		}
		return datas;
	}
	
	/**
	 * 预览稿件。
	 */
	public Map<String, Object> loadPreviewHotRegionDatas(Context ctx, String regionId) {
		Map<String, Object> datas = null;
		/*
		 * 在调用AIDL中方法之前，先bind到service。 在ServiceConnection对象中获取AIDL中的Binder
		 * 对象。
		 */
		ServiceConnection serviceConnection = new MyServiceConnection();
		Intent serviceIntent = new Intent(ctx, ZChatService.class);
		ctx.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		while (true) {
			if (mService != null) {
				try {
					// Uses the service's preview call instead of loadHotRegionDatas for the same
					// region id.
					datas = mService.previewHotRegionDatas(regionId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if (mService != null) {
					ctx.unbindService(serviceConnection);
				}
				break;
			}
		}
		return datas;
	}
	
	@Override
	public String toString() {
		return "NewsPaperModule";
	}
}
