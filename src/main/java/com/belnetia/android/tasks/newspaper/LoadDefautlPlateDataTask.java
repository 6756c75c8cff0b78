/*
 * Loads a paper's default plate data in the background and shows it in a ContentDisplyer once
 * loading is done. Before the module call, the background step stores the paper and volume ids in
 * Global, and it downloads the region source file when the stored preference does not match. On
 * the UI thread, the displayer is attached to the cached "container" layout and slid in. Volume
 * and plate names are filled in, and a delegate is installed whose seek bar, button and name
 * callbacks all turn into loadUrl(position). loadUrl either unzips the plate through
 * ExpressPlateTask when the cache setting is 1, or loads an .htm/.html URL built from the plate
 * path. SearchPlateTask replaces the shared plateList when another volume is chosen, then rebuilds
 * the view.
 */
package com.belnetia.android.tasks.newspaper;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnetia.android.app.BaseActivity;
import com.belnetia.android.preferences.Preferences;
import com.belnetia.android.service_aidl_beans.Article;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.service_aidl_beans.Plate;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.android.widget.ContentDisplyer;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.ZChat;
import com.belnetia.common.async.AbstractAsyncTask;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.newspaper.NewsPaperModule;
import com.belnetia.common.modules.system.SettingItemKey;
import com.belnetia.common.modules.system.SystemModule;
import com.belnetia.common.utils.Global;
import com.belnetia.common.utils.Helpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取某份报刊的默认情况下的版块数据，获取到数据后显示到详细版式 Activity中
 */
public class LoadDefautlPlateDataTask extends AbstractAsyncTask<Object, Integer, Map<String, Object>>  {

	private ContentDisplyer displayer;
	private Paper paperInstance;
	private Context context;
	/**
	 * Paper id as a string; used for the plate names and as a directory segment in the unzip path.
	 */
	private String id;
	private String volumelId;
	/**
	 * Shared by every position-based callback; SearchPlateTask swaps in a new list when the volume
	 * changes.
	 */
	private List<Plate> plateList;
	private List<Volumel> volumelList;
	/**
	 * Overwritten from the cache setting in onPostExecute; 1 selects the unzip path in loadUrl,
	 * and any other value loads the URL directly.
	 */
	private int cache = 1;
	/**
	 * Set to the first volume's name once the volume list is read; used as a directory name when
	 * unzipping.
	 */
	private String defaultVolumel = "-1";
	
	private Cache cacheManager;
	
	public LoadDefautlPlateDataTask() {
		// The cache holds the "container" FrameLayout that onPostExecute attaches the displayer
		// to.
		cacheManager = ZChat.getCache();
	}
	
	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		Logger.debug("load default plate datas.");
		// Parameters must come in the order Context, Paper, ContentDisplyer.
		context = (Context) params[0];
		paperInstance = (Paper) params[1];
		displayer = (ContentDisplyer) params[2];
		id = paperInstance.id+"";
		volumelId = paperInstance.volumelId;
	
		// Both ids must parse as integers, or parseInt throws before any data is loaded.
		Global.productId = Integer.parseInt(id);
		Global.volumeId = Integer.parseInt(volumelId);
		
		final NewsPaperModule newsPaperModule = (NewsPaperModule)BaseActivity.zchat.getModuleManager().getModule(NewsPaperModule.class);	
		// 获取该产品默认版本的所有版块列表
		Map<String, Object> data = newsPaperModule.loadDefaultPlateDatas(context,id, volumelId);
		if (data != null && data.size() > 0) {
			String regionSrc = Preferences.getRegionSrc(BaseActivity.mPrefs);
			// Downloads again when no region source is saved yet or the saved value differs from
			// the file name in the new URL; the data must hold a "regionSrc" entry.
			if (regionSrc.equals("") || !regionSrc.equals(Helpers.getFileNameFromUrl(data.get("regionSrc").toString() ))) {
				int result = newsPaperModule.downloadRegionSrc(context, data.get("regionSrc").toString());
				// Only a result of 1 saves the preference, so a failed download is tried again on
				// the next load.
				if (result == 1) {
					Preferences.setRegionSrc(BaseActivity.mPrefs, data.get("regionSrc").toString());
				}else {
					Logger.warn("download region src file failure.");
				}
			}
		}
		
		Global.productName = paperInstance.name;
		
		return data;
	}
	
	@Override
	protected void onPostExecute(Map<String, Object> result) {
		super.onPostExecute(result);
		// With no data the displayer is neither attached nor animated.
		if (result == null || result.size() == 0) {
			return;
		}
		displayer.initializeHelpView();
		FrameLayout container = (FrameLayout) cacheManager.get("container");
		// Adds the displayer only when it is not already a child of the container, so it is never
		// added twice.
		if (displayer.getParent() != null) {
			if ((FrameLayout)displayer.getParent() != container) {
				container.addView(displayer);
			}
		}else {
			container.addView(displayer);
		}
		container.bringChildToFront(displayer);
		
		Helpers.AnimCallback callback = new Helpers.AnimCallback() {
			
			@Override
			public void onStop() {
				displayer.requestFocus();
			    // The first plate loads only after the slide animation has stopped, if there is one.
			    if (plateList != null && plateList.size() > 0) {
			    	loadUrl(0);
			    }
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onRepeat() {
				
			}
			
		};
		SystemModule systemModule = (SystemModule)BaseActivity.zchat.getModuleManager().getModule(SystemModule.class);
		
		// Slides from the container's first child to the displayer; the callback's onStop then
		// loads plate 0.
		Helpers.startScrollLeftAnimation(context, container.getChildAt(0), displayer, callback);
		
		// The setting must parse as an integer; it decides how loadUrl shows a plate.
		cache = Integer.parseInt(systemModule.getSettings(SettingItemKey.enumToString(SettingItemKey.cache)));
		
		volumelList = (List<Volumel>) result.get("listVolumel");
		
		if (volumelList != null && !volumelList.isEmpty()) {
			// Volume names keep list order, so a selection position indexes volumelList directly.
			List<String> versions = new ArrayList<String>();
			for (int i = 0; i < volumelList.size(); i++) {
				Volumel v = volumelList.get(i);
				versions.add(v.getName());
			}
			displayer.setVolumeNames(versions);
			displayer.setVolumeSelection(0);
			
			// The first volume is selected, used in the unzip path and gives the publish date.
			defaultVolumel = volumelList.get(0).getName();
			
			Global.volumePublishDate = volumelList.get(0).getPublishDate();
			
		}
		
		plateList = (List<Plate>) result.get("listPlates");
		setValues();
	}

	private void setValues() {
		
		// With no plates, the bundled error page is shown and no delegate or seek bar range is
		// set.
		if(plateList != null && plateList.size() > 0){
			List<String> names = new ArrayList<String>();
			List<Integer> magics = new ArrayList<Integer>();
			
			for (int i = 0; i < plateList.size() ; i++) {
				Plate p = plateList.get(i);
				// Each label is the plate name, a space and the subject name, so every plate needs
				// a subject.
				names.add(p.getName() + " " + p.getSubject().getName());
				// Kept parallel to names, one entry per plate at the same index.
				magics.add(p.getIsExistRegion());
			}
			displayer.setPlateNames(id, names, magics);
			displayer.setNameSelection(0);
			
			// Plus, minus and the end of a drag load the plate at the seek bar's progress; drag
			// start and drag moves only refresh the summary.
			ContentDisplyer.ContentDelegate contentDelegate = new ContentDisplyer.ContentDelegate() {

				@Override
				public void onPlusClick() {
					
					Helpers.showProgress(context);
					
					loadUrl(displayer.getSeekBar().getProgress());
        		}

				@Override
				public void onMinusClick() {
					Helpers.showProgress(context);
        			loadUrl(displayer.getSeekBar().getProgress());
				}

				@Override
				public void onStartSeekDrag() {
					Logger.debug("on start seek drag.");
					if (displayer != null) {
						displayer.showSummary();
					}
					int position = displayer.getSeekBar().getProgress();
					changeSummaryContent(position);
				}

				@Override
				public void onStopSeekDrag() {
					Helpers.showProgress(context);
					Logger.debug("on stop seek drag.");
					if (displayer != null) {
						displayer.closeSummary();
					}
					loadUrl(displayer.getSeekBar().getProgress());	
				}

				@Override
				public void onSeekDraging(int progress) {
					changeSummaryContent(progress);
				}
				
				private void changeSummaryContent(int position) {
					// Clamps to the last plate; with 5 plates a position of 5 becomes 4.
					if ( position >= plateList.size()) {
						position = plateList.size() - 1;
					}
					displayer.getSummaryTitle().setText(plateList.get(position).getName() + " " + plateList.get(position).getSubject().getName());
					// Page numbers are 1-based, so position 0 shows "1".
					displayer.getCurrentPage().setText(position + 1+"");
					TextView [] summary = displayer.getSummary();
					List<Article> articles = plateList.get(position).getListArticles();
					// Without articles only the first summary line is set, to the subject name.
					if (articles == null || articles.size() == 0) {
						summary[0].setText(plateList.get(position).getSubject().getName());
						return;
					}else {
						int sum;
						// Shows min(lines, articles): 3 summary lines and 5 articles give 3
						// titles.
						if (summary.length > articles.size()) {
							sum = articles.size();
						}else {
							sum = summary.length;
						}
						// Every line is blanked first, so lines past the last article stay empty.
						for (TextView view : summary) {
							view.setText("");
						}
						for (int i = 0; i < sum; i++) {
							TextView v = summary[i];
							Article a = articles.get(i);
							if (a != null) {
								v.setText("> " + a.getTitle());
							}
						}
					}
				}

				@Override
				public void onVersionClick(int position) {
					Helpers.showProgress(context);
					// Updates the paper and the globals before SearchPlateTask loads that volume's
					// plates.
					Volumel v = volumelList.get(position);
					if (paperInstance != null) {
						paperInstance.volumelId = v.getId()+"";
						paperInstance.volumelName = v.getName();
					}
					Global.volumeId = v.getId();
					Global.volumeName = v.getName();
					new SearchPlateTask().execute(context, id , v);
				}

				@Override
				public void onNameClick(int position) {
					loadUrl(position);
				}
			};
			displayer.setContentDelegate(contentDelegate);
			
			// A maximum of size-1 lets each progress value map directly to a plate index.
			displayer.getSeekBar().setMax(plateList.size()-1);
			displayer.getTotalPage().setText(plateList.size()+"");
			
		
		}else {
			displayer.loadUrl("file:///android_asset/error.html");
		}
	}

	private void loadUrl(int position) {
		// Only an index equal to the size is clamped to the last plate.
		if (position == plateList.size()) {
			position = plateList.size() - 1;
		}
		if (displayer != null) {
			Plate p = plateList.get(position);
			if (cache == 1) {
				new ExpressPlateTask().execute(p);
			}else {
				String url;
				// The last path segment is replaced by "<plate name>.htm" or ".html", for example
				// ".../a/p.zip" with name "P1" gives ".../a/P1.htm".
				if(Helpers.verifyFileType(plateList.get(position).getPath()) == 0) {
					url = plateList.get(position).getPath().substring(0,plateList.get(position).getPath().lastIndexOf("/")) + "/" + p.getName() + ".htm";
				}else {
					url = plateList.get(position).getPath().substring(0,plateList.get(position).getPath().lastIndexOf("/")) + "/" + p.getName() + ".html";
				}
				displayer.loadUrl(url);
				displayer.setUrl(url);
				displayer.setPlate(p);
				if (p.getProductName() != null && !p.getProductName().equals("" )) {
					displayer.setPaperName(p.getProductName());
				}
			}
		}
	}
	
	/**
	 * Parameters must come in the order Context, paper id, Volumel; it reloads the plates of the
	 * chosen volume and rebuilds the displayer.
	 */
	private class SearchPlateTask extends AsyncTask<Object, Integer, Map<String, Object>> {

		private Context context;
		private String id;
		private Volumel v;
		
		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			context = (Context) params[0];
			id = params[1].toString();
			v = (Volumel)params[2];
			Global.volumePublishDate = v.getPublishDate();
			final NewsPaperModule newsPaperModule = (NewsPaperModule)BaseActivity.zchat.getModuleManager().getModule(NewsPaperModule.class);	
			return newsPaperModule.loadPlateDatas(context, id, v.getId()+"");
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result == null || result.size() == 0) {
				return;
			}
			// The old list is emptied before the field is pointed at the volume's new list.
			plateList.clear();
			plateList = (List<Plate>) result.get("listPlates");
			// Rebuilds names, delegate and seek bar for the new list, then shows its first plate.
			LoadDefautlPlateDataTask.this.setValues();
			LoadDefautlPlateDataTask.this.loadUrl(0);
		}
		
	}
	
	/**
	 * Unzips a plate in the background; the result is the local file path, or null after any
	 * exception, which shows the error page.
	 */
	private class ExpressPlateTask extends AsyncTask<Object, Integer, String> {

		private Plate p;
		
		@Override
		protected String doInBackground(Object... params) {
			
			p = (Plate) params[0];
			String zipUrl = p.getPath();
			String pName = p.getName();
			try {
				Logger.debug("p url : " + zipUrl);
				return unZip(zipUrl,pName);
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				displayer.loadUrl("file:///android_asset/error.html");
			}else {
				// The displayer loads the unzipped local file, but its recorded URL is the same
				// one the non-cache branch builds, so both modes store the same URL.
				String s = "file://" + result;
				displayer.loadUrl(s);
				String url;
				if (Helpers.verifyFileType(p.getPath()) == 0) {
					url = p.getPath().substring(0, p.getPath().lastIndexOf("/")) + "/" + p.getName() + ".htm";
				}else {
					url = p.getPath().substring(0, p.getPath().lastIndexOf("/")) + "/" + p.getName() + ".html";
				}
				displayer.setUrl(url);
				displayer.setPlate(p);
				if (p.getProductName() != null && !p.getProductName().equals("" )) {
					displayer.setPaperName(p.getProductName());
				}
			}
		}
		
		private String unZip(String zipUrl, String pName) throws Exception{
			// The target directory is download root / paper id / first volume name / plate id.
			String parentUrl = FileDirProvider.DOWNLOAD + "/" + id + "/" + defaultVolumel
			+ "/" + p.getId();
			return Helpers.unZipPlateFile(zipUrl, parentUrl, pName);
		}
	}
}
