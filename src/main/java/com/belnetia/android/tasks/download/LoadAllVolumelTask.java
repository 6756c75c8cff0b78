/*
 * Builds the download center list. In the background it loads papers from the local database,
 * falling back to PaperDataServiceLogic when none are stored, and caches all Download rows under
 * "downloads". On the main thread it adds an ExtListView of the papers to the panel's scroll view.
 * Clicking a paper loads its volumes once, through LoadVolumelsTask, into a frame tagged with the
 * paper id; later clicks toggle that frame. After confirmation, the download button queues one
 * download per selection in ExtChildListView.collect. execute needs the Context and the panel View
 * as its first two arguments.
 */
package com.belnetia.android.tasks.download;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.android.R;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.handler.db.DownloadHandler;
import com.belnetia.android.handler.db.PaperHandler;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.android.service_aidl_beans.logic.PaperDataServiceLogic;
import com.belnetia.android.views.ViewDownloadLoader;
import com.belnetia.android.widget.ExtChildListView;
import com.belnetia.android.widget.ExtListView;
import com.belnetia.common.ZChat;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.modules.newspaper.NewsPaperModule;
import com.belnetia.common.utils.Helpers;

import java.util.List;
import java.util.Map;

public class LoadAllVolumelTask extends AsyncTask<Object, Integer, Object>{

	private ScrollView dcFrame;
	private Context context;
	
	private View downpanel;
	
	private Cache cacheManager;
	
	public LoadAllVolumelTask(){
		cacheManager = ZChat.getCache();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Kept in fields because onPostExecute and the click listeners need them after this method
		// returns.
		context = (Context)params[0];		
		downpanel = (View)params[1];
		dcFrame = (ScrollView)downpanel.findViewById(R.id.dcScrollView);
		List<Paper> papers = PaperHandler.getInstance().queryAll();
		// An empty database result falls back to the service; if the map is null or empty, papers
		// stays null or empty and onPostExecute shows the failure toast.
		if(papers ==null || papers.size()==0){
			Map m = (Map) PaperDataServiceLogic.getInstance().logic(context, null);
			if(m!=null && m.size()!=0){
				papers = (List<Paper>)m.get("products");
			}
		}
		List<Download> downs = DownloadHandler.getInstance().queryAll();
		cacheManager.put("downloads", downs);
		return papers;
	}
	
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The progress dialog is closed first, so it goes away on both the failure path and the
		// list path.
		Helpers.closeProgress(context);
		if(result==null || ((List<Paper>)result).size()==0){
			Toast.makeText(context, "加载下载产品列表失败", Toast.LENGTH_SHORT).show();
		}else{
			ExtListView elv = new ExtListView(context,(List<Paper>)result);
			dcFrame.addView(elv);
			ExtListView.ExtListViewDelegate ed  = new ExtListView.ExtListViewDelegate(){
				@Override
				public void onItemClick(String paperId,String volumelId,LinearLayout parent) {
					// The frame that LoadVolumelsTask adds carries the paper id as its tag. A
					// found view means the volumes are already loaded, so the click only toggles
					// between VISIBLE and GONE; INVISIBLE is left as it is.
					View lv = parent.findViewWithTag(paperId);
					if(lv == null){
						Helpers.showProgress(context);
						Object[] os = {context,paperId,volumelId,parent};
						new LoadVolumelsTask().execute(os);
					}else{
						if(lv.getVisibility()== View.VISIBLE){
							lv.setVisibility(View.GONE);
						}else if(lv.getVisibility() == View.GONE){
							lv.setVisibility(View.VISIBLE);
						}
					}
				}
			};
			elv.setDelegate(ed);
			 ImageButton gotoDownloadBtn = (ImageButton)downpanel.findViewById(R.id.gotoDownload);
			 gotoDownloadBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					// Selections gathered by ExtChildListView across all papers; this listener
					// only reads them.
					final List<Map<String,String>> collect = ExtChildListView.collect;
					if(collect.size()==0){
						Toast.makeText(context, "您还没有选择要下载的内容！", 2000).show();
					}else{
						Helpers.showDialog(context, R.string.tip, R.string.downloadTip
								, new int[]{R.string.ok,R.string.cancel}
								, new DialogInterface.OnClickListener[]{						
							new DialogInterface.OnClickListener(){							
								@Override
								public void onClick(DialogInterface dialog,int which) {	
									// Greys every cached volume label to mark it as queued, then lets the
									// labels go.
									for(TextView tv:ExtChildListView.downloadVolumelCache){
										tv.setTextColor(Color.GRAY);
									}
									ExtChildListView.downloadVolumelCache.clear();
									Toast.makeText(context, "已加入下载队列！", 2000).show();
									Map<String,String>  m;
									// Each selected entry starts one download thread, keyed by its
									// paperId, volumelId and volumelName strings.
									for(int i=0;i<collect.size();i++){
										m = collect.get(i);
										String paperId = m.get("paperId");
										String volumelId = m.get("volumelId");
										String volumelName = m.get("volumelName");	
										ViewDownloadLoader.getInstance().putDownloadThread(paperId,volumelId,volumelName);									
									}
								}
								
							}, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which) {
									
								}
								
							}});
					}
				}
			});
		}
	}

	/**
	 * Fetches the clicked paper's volumes in the background, using the outer task's context;
	 * params are the context, paperId, volumelId and the parent layout.
	 */
	class LoadVolumelsTask extends AsyncTask<Object, Integer, Object>{
		private LinearLayout parent;
		private String paperId,volumelId;
		@Override
		protected Object doInBackground(Object... params) {
			parent = (LinearLayout)params[3];
			paperId = params[1].toString();
			volumelId = params[2].toString();
			NewsPaperModule npm = (NewsPaperModule)LauncherApplication.zchat.getModuleManager().getModule(NewsPaperModule.class);
			Map<String,Object> data = npm.loadDefaultPlateDatas(context, paperId, volumelId);
			List<Volumel> volumels =  (List<Volumel>)data.get("listVolumel");
			return volumels;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			ExtChildListView comp = new  ExtChildListView(context,paperId,(List<Volumel>)result);
			FrameLayout volumelsFrame = new FrameLayout(context);
			// This tag is what onItemClick looks up to choose between loading the volumes and
			// toggling the frame.
			volumelsFrame.setTag(paperId);			
			volumelsFrame.addView(comp);
			parent.addView(volumelsFrame,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			Helpers.closeProgress(context);
		}
	}
	
}
