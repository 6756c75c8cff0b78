/*
 * Checks the server for a newer app build and, when one exists, raises a notification whose tap
 * restarts ZChatService with the update request code. The service then calls downloadAPK on a
 * worker thread. downloadAPK fetches the package into the upgrade directory through
 * downloadUpdateFile and, on success, changes the notification so that tapping it opens the
 * package installer. All notifications here share id 8, so each notify call replaces the one shown
 * before.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belnetia.android.R;
import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.android.service_aidl_beans.ZChatService;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.log.Logger;
import com.belnetia.common.parser.system.UpgradeInfoActionProtocol;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.NotificationKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName:		DetectAppUpdateLogic
 * @Description: 	app更新检测处理类。
 */
public class DetectAppUpdateLogic extends AbstractServiceLogic {
	
	private static DetectAppUpdateLogic instance = new DetectAppUpdateLogic();
	
	private DetectAppUpdateLogic() {}
	
	public static DetectAppUpdateLogic getInstance(){ return instance; }
	
	@SuppressWarnings({"unchecked" })
	@Override
	public Object logic(Context context, List<?> param) {
		
		// Stays 0 if the package lookup fails, so any positive server version then counts as
		// newer.
		int oldVersion = 0 ;
		try {
			
			oldVersion = context.getPackageManager().
								 getPackageInfo(context.getApplicationContext().getPackageName(), 0).
								 versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		List<Map> data = new ArrayList<Map>();
		String newVersion = null;
		int version = 0;
		InputStream is = null;
		try {
			
			is = handler.sendRequest(AppNet.getLinkedNet()+"/version/updateVersion/getVersionByDitch.action?ditch=android_zjk");
			// The reply is taken with a single read into 1024 bytes, and unused bytes stay zero
			// until trim removes them. Example: a reply of "42" followed by zero bytes trims to
			// "42" and parses to 42.
			byte[] buf = new byte[1024];
			if(is == null) return null;
			is.read(buf);
			is.close();
			newVersion = new String(buf,"utf-8").trim();
			// An empty reply, a non-numeric reply or any request error returns null rather than an
			// empty list.
			if ( "".equals(newVersion) ) return null; 
			version = Integer.parseInt(newVersion);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Logger.debug("new version is :"+newVersion+" , old version is :"+oldVersion);
		
		// Example: an installed versionCode of 41 with a reply of 42 leads on to the release notes
		// and the notification, while a reply of 41 returns the empty list.
		if(version > oldVersion ){
			
			Map<String,Object> datas = null;
			try {
				is = handler.sendRequest(AppNet.getLinkedNet()+"/releaseNote/RN.txt");
				datas = UpgradeInfoActionProtocol.getInstance().parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(datas != null)
				data.add(datas);
			
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					R.drawable.ic_launcher, 
					"发现新版本，建议立即更新使用。", 
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Context c = context.getApplicationContext();
			// Tapping delivers this intent to ZChatService.onStart, whose APP_UPDATE_NOTICE case
			// starts downloadAPK.
			Intent intent = new Intent(context, ZChatService.class);
			intent.putExtra("reqCode", NotificationKey.APP_UPDATE_NOTICE);
			intent.putExtra("newVersion", newVersion);
			// FLAG_ONE_SHOT lets this pending intent fire only once.
			PendingIntent pendingIntent = PendingIntent.getService(c, 8, intent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(c,"软件升级", "发现新版本，建议立即更新使用。", pendingIntent ); 
			nm.notify(8, notification);
			
			Map<String,String> versionMap = new HashMap<String, String>();
			versionMap.put("newVersion", newVersion);
			data.add(versionMap);
		}		
		
		return data;
	}

	/**
	 * Shows an ongoing download notification, then fetches the package into the upgrade directory
	 * from a URL built from the ditch resource string and a fixed file name. A positive byte count
	 * swaps the notification for one that launches the installer on that file. A zero count
	 * switches it to a failure notice that points back at the service with NONE. Exceptions,
	 * including a 404, are printed and leave the last posted notification in place.
	 */
	public void downloadAPK(Context context){
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.ic_launcher, 
				context.getString(R.string.app_name)+"开始下载", 
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		Context c = context.getApplicationContext();
		
		Intent intent = new Intent(context, ZChatService.class);
		// NONE makes a tap on this notification a no-op in onStart.
		intent.putExtra("reqCode", NotificationKey.NONE);
		PendingIntent pendingIntent = PendingIntent.getService(c, 8, intent, PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(c,context.getString(R.string.app_name), "正在下载 ", pendingIntent ); 
		nm.notify(8, notification);
		
		long result = 0l;
		try {
			List<String> params = new ArrayList<String>();
			Logger.debug("version code is : " + context.getPackageManager().
					getPackageInfo(context.getApplicationContext().getPackageName(), 0).
					versionCode);
			params.add(c.getResources().getString(R.string.ditch));
			params.add("belnetia");
			File f = new File(FileDirProvider.UPGRADE + "/"+"belnetia.apk");
			Helpers.createNewFile(f);
			result = this.downloadUpdateFile( context,
					AppNet.getLinkedNet() + 
						Helpers.combinaStr(
									"/version/down.action?ditch=#&filename=#", 
									params),
					f
			);
			
			if( result > 0){
				
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				
				Intent install = new Intent(Intent.ACTION_VIEW);
				// The installer is started from a pending intent created with a non-activity
				// context, which Android requires to open a new task.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(Uri.fromFile(f),
			    			"application/vnd.android.package-archive");
				
			    PendingIntent startInstall = PendingIntent.getActivity(c, 8, install, PendingIntent.FLAG_ONE_SHOT);
				notification.setLatestEventInfo(
						c, 
						context.getString(R.string.app_name), 
						"下载完成 ", 
						startInstall
				);
				nm.notify(8, notification);
			}else{
				
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				intent = new Intent(context, ZChatService.class);
				intent.putExtra("reqCode", NotificationKey.NONE);
				pendingIntent = PendingIntent.getService(context, 8, intent, PendingIntent.FLAG_ONE_SHOT);
				notification.setLatestEventInfo(
						c, 
						context.getString(R.string.app_name), 
						"下载失败 ", 
						pendingIntent
				);
				nm.notify(8, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * Streams the URL into saveFile, overwriting it, and returns the number of bytes written. A
	 * 404 response throws, and other errors propagate after the connection and streams are closed
	 * in the finally block.
	 */
	private long downloadUpdateFile(Context context,String downloadUrl,File saveFile) throws Exception {
	     int downloadCount = 0;
	     int currentSize = 0;
	     long totalSize = 0;
	     int updateTotalSize = 0;
	     
	     HttpURLConnection httpConnection = null;
	     InputStream is = null;
	     FileOutputStream fos = null;
	     
	     NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	     Notification notification = new Notification(
					R.drawable.ic_launcher, 
					context.getString(R.string.app_name)+"开始下载", 
					System.currentTimeMillis());
	    notification.flags = Notification.FLAG_ONGOING_EVENT; 
	     try
         {
             URL url = new URL(downloadUrl);
             httpConnection = (HttpURLConnection) url.openConnection();
             httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
             if (currentSize > 0)
             {
                 httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
             }
             httpConnection.setConnectTimeout(10000);
             httpConnection.setReadTimeout(20000);
             // The length from the response header is the divisor for the progress percentage
             // below.
             updateTotalSize = httpConnection.getContentLength();
             if (httpConnection.getResponseCode() == 404)
             {
                 throw new Exception("fail!");
             }
             is = httpConnection.getInputStream();                
             fos = new FileOutputStream(saveFile, false);
             byte buffer[] = new byte[4096];
             int readsize = 0;
             while ((readsize = is.read(buffer)) > 0)
            {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // 每增加10%进度更新一次通知
                if((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount)        {
                	downloadCount += 10;
                	notification.flags = Notification.FLAG_AUTO_CANCEL;
                	Intent intent = new Intent(context, ZChatService.class);
        			intent.putExtra("reqCode", NotificationKey.NONE);
        			PendingIntent pendingIntent = PendingIntent.getService(context, 8, intent, PendingIntent.FLAG_ONE_SHOT);
        			notification.setLatestEventInfo(context, context.getString(R.string.app_name), "正在下载 ", pendingIntent ); 
        			nm.notify(8, notification);
                }
            }
			}
			finally
			{
				if (httpConnection != null)
				{
					httpConnection.disconnect();
				}
				if (is != null)
				{
					is.close();
				}
				if (fos != null)
				{
					fos.close();
				}
			}
	        // downloadAPK treats a positive total as success.
	        return totalSize;
	}
}
