/*
 * Downloads the advertisement list in the background and, on the UI thread, shows it as a
 * self-scrolling Gallery inside the given parent view. The network request goes to the linked host
 * plus the ads path, and AdsProtocol parses the response; only the "pictures" list is passed on. A
 * failed or empty load shows a toast and closes the progress dialog. Otherwise each tapped ad
 * either opens its link in a viewer or opens DisplayActivity on the given plate. A Timer thread
 * picks the next position every six seconds and hands it to a Handler, which changes the selection
 * on the UI thread.
 */
package com.belnetia.android.tasks.newspaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import com.belnetia.android.DisplayActivity;
import com.belnetia.android.adapters.AdvertisementAdapter;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.handler.db.PaperHandler;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.common.RequestURLProvider;
import com.belnetia.common.ZChat;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.modules.connect.ConnectionHandler;
import com.belnetia.common.modules.connect.ConnectionModule;
import com.belnetia.common.parser.newspaper.AdsProtocol;
import com.belnetia.common.utils.Helpers;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoadAdsTask extends AsyncTask<Object, Integer, Object> {

	private Context context;
	private ZChat zchat;
	private ViewGroup adsParent;
	
	@Override
	protected Object doInBackground(Object... params) {
		
		// Parameters must come in the order Context, ZChat, ViewGroup; they are kept in fields
		// because onPostExecute needs the context and the parent view.
		context = (Context)params[0];
		zchat = (ZChat)params[1];
		adsParent = (ViewGroup)params[2];
		
		Map<String,Object> pictures = null;
		
		ConnectionHandler handler = (ConnectionHandler) LauncherApplication.zchat.getModuleManager().getModule(ConnectionModule.class);	
		try {
			InputStream inputStream = handler.
				sendRequest(AppNet.getLinkedNet() + RequestURLProvider.ADS_URL);
			// Any exception from the request or the parser leaves pictures null, which becomes a
			// null result.
			pictures = AdsProtocol.getInstance().parse(inputStream);
		} catch (Exception e) {
			e.printStackTrace();	
		}
		
		// Returns null for a missing or empty map, otherwise the "pictures" entry, which
		// onPostExecute casts to a list of maps.
		return pictures == null || pictures.size() == 0 ? null : (List<?>) pictures.get("pictures");
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if(result == null) {
			Toast.makeText(context, "连接网络失败", Toast.LENGTH_SHORT).show();
			Helpers.closeProgress(context);
		}else {
			final List<Map<String,Object>> picturesList = (List<Map<String,Object>>)result;
			// An empty list closes the progress dialog without the failure toast.
			if(picturesList == null || picturesList.size() == 0) {
				Helpers.closeProgress(context);
				return;
			}
			// Clearing the parent detaches any gallery from an earlier load, which is what makes
			// that gallery's timer task cancel itself.
			adsParent.removeAllViews();
			final Gallery gallery = new Gallery(context);
			gallery.setSpacing(0);
			gallery.setHorizontalFadingEdgeEnabled(false);
			
			gallery.setAdapter(new AdvertisementAdapter(context, picturesList, gallery));
			adsParent.addView(gallery, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long itemId) {
					if(view.getTag() instanceof AdvertisementAdapter.ViewHolder) {
						final AdvertisementAdapter.ViewHolder viewHoler = (AdvertisementAdapter.ViewHolder)view.getTag();
						String adsUrl = viewHoler.adsUrl;
						final String paperId = viewHoler.paperId;
						final String volumeId = viewHoler.volumeId;  
						final String plateId = viewHoler.plateId;
						String type = viewHoler.type;
						String adsId = viewHoler.adsId;
						String position = viewHoler.position;
						
						// "staticState" ads do nothing; "adURL" opens a non-empty link; "plate"
						// opens DisplayActivity only when paper, volume and plate ids are all
						// present.
						if(!type.equals("staticState")) {
							//type = staticState:静态图片，
							if((type.equals("adURL")) && !adsUrl.equals("")) {
								//type = adURL:点击广告后连接到adsUrl
								final Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								final Uri ads_url = Uri.parse(adsUrl);
								intent.setData(ads_url);
								context.startActivity(intent);
								
							}else if(type.equals("plate")){
								//type = plate:点击广告后显示对应的版块
								if(paperId != null && volumeId != null && plateId != null) {
									final Intent displayIntent = new Intent(LoadAdsTask.this.context, DisplayActivity.class).
											putExtra("paperId", paperId).
											putExtra("volumelId", volumeId).
											putExtra("plateId", plateId);
									
									final Paper tmp = new Paper();
									// paperId must be a decimal integer string, or Integer.valueOf
									// throws here.
									tmp.setId(Integer.valueOf(paperId));
									PaperHandler.getInstance().query(tmp);	
									LoadAdsTask.this.context.startActivity(displayIntent);
								}
								
							}
						}
					}
				}
				
			});
			
			// Created on the UI thread in onPostExecute, so handleMessage runs there, and the
			// Gallery is only touched from that thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {	
					super.handleMessage(msg);
					
					switch(msg.what) {
					case 0:
						gallery.setSelection(msg.arg1);
						break;
					}
				}
			};
			
			final Timer timer = new Timer();
			final TimerTask task = new TimerTask() {
				// 0 moves right and 1 moves left; the state lives in the task, so it persists
				// between runs.
				private int direction = 0;
				@Override
				public void run() {
					// A gallery replaced by a later load stops its timer.
					if (gallery.getParent() == null) {
						timer.cancel();
						return;
					}
					Adapter adapter = gallery.getAdapter();
					if(adapter.getCount() == 1) {
						return;
					}
					
					int position = gallery.getSelectedItemPosition();
					// With 3 items the selection goes 0,1,2, then flips and goes 1,0, then flips
					// again to 1, bouncing between the ends.
					switch(direction) {
					case 0://向右
						if(position == adapter.getCount()-1) {
							direction = 1;//如果到了最右边，则变换滚动方向
							position -=1;
						}else {
							position +=1;
						}
						break;
					case 1://向左
						if(position == 0) {
							direction = 0;//如果到了最左边，则变换滚动方向
							position +=1;
						}else {
							position -=1;
						}
						break;
					}
					
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			};
			// The first step comes after 1 second and later steps every 6 seconds, until the
			// gallery is detached.
			timer.schedule(task, 1000, 6000);
			
			
		}
	}

}
