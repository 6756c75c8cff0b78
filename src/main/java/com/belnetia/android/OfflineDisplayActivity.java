/*
 * Shows a downloaded newspaper volume offline, reading everything from the local download
 * directory. onCreate takes the paper, volume and plate ids from the intent, stores them in
 * Global, puts a ContentDisplyer in the frame and starts DisplayTask, which parses the volume's
 * XML off the main thread. When parsing gives data, the task fills the displayer's volume and
 * plate lists, installs a delegate for the seek bar, zoom, name and volume clicks, and loads the
 * chosen plate's local HTML file. Choosing another volume runs SearchPlateTask to parse that
 * volume and reload. The progress dialog is driven only through handler messages: page start shows
 * it and page finish closes it.
 */
package com.belnetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.handler.db.DownloadHandler;
import com.belnetia.android.service_aidl_beans.Article;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.service_aidl_beans.Plate;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.android.widget.ContentDisplyer;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.ServerURLProvider;
import com.belnetia.common.async.AbstractAsyncTask;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.connection.ReadFactory;
import com.belnetia.common.connection.ReadStatus;
import com.belnetia.common.log.Logger;
import com.belnetia.common.parser.newspaper.SearchPlateActionProtocol;
import com.belnetia.common.utils.Global;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class OfflineDisplayActivity extends Activity {
	private Context context;
	private Handler handler;
	private Cache cacheManager = LauncherApplication.zchat.getCache();

	private static final String TAG = "OfflineDisplayActivity";

	private FrameLayout container;
	private ContentDisplyer displayer;
	private ProgressDialog mProgressDialog;

	public static String currentLoadUrl = null;

	public OfflineDisplayActivity() {
		// The handler is built in the constructor, so it binds to the looper of the thread that
		// creates the activity. What 0 cancels a showing dialog. What 1 shows an existing hidden
		// dialog; if there is no dialog, or it is already showing, a new one is built through
		// Helpers.showProgressDialog and replaces the field.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
					break;
				case 1:
					if (mProgressDialog != null
							&& !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					} else {
						mProgressDialog = Helpers.showProgressDialog(context,
								R.string.tip, R.string.loading);
					}
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome_container);

		this.context = this;
		// The activity is stored in the shared cache under TAG and removed again in onDestroy.
		this.cacheManager.put(TAG, context);
		
		int action = getIntent().getIntExtra("action", 0);
		// Only action 1 switches the read status to offline; onDestroy sets it back to online
		// whatever the action was.
		if(action == 1){
			ReadFactory.getInstance().setStatus(context, ReadStatus.offline);
		}

		Resolution.getInstance().setScreenWidth(
				getWindowManager().getDefaultDisplay().getWidth());
		Resolution.getInstance().setScreenHeight(
				getWindowManager().getDefaultDisplay().getHeight());
		container = (FrameLayout) findViewById(R.id.welcomeFrame);

		Intent intent = getIntent();
		String paperId = intent.getStringExtra("paperId");
		String volumelId = intent.getStringExtra("volumelId");
		String platePos = intent.getStringExtra("plateId");
		
		// Both extras must be numeric strings, because parseInt throws NumberFormatException on
		// null or non-digit text.
		Global.productId = Integer.parseInt(paperId);
		Global.volumeId = Integer.parseInt(volumelId);

		// uiDelegate is a field initializer, so it already exists when the displayer is built
		// here.
		displayer = new ContentDisplyer(this, uiDelegate);

		container.addView(displayer, FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		displayer.getWebView().setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgress();
				Logger.debug("offline display activity page finished");
				// The file server defaults to the CDMA one: a linked net containing "cuc" switches
				// to the EVDO server, while "ctc" or anything else keeps CDMA. The page's getsrc
				// script is called only after the page has finished, when that script can be
				// reached.
				String fileServer = ServerURLProvider.CDMA_FILE_SERVER;
				String net = AppNet.getLinkedNet();
				if (net.contains("ctc")) {
					fileServer = ServerURLProvider.CDMA_FILE_SERVER;
				} else if (net.contains("cuc")) {
					fileServer = ServerURLProvider.EVDO_FILE_SERVER;
				}
				displayer.loadUrl("javascript:getsrc('" + fileServer + "')");

				displayer.callback();
				
				// -1 means no pending name selection; the value is reset after use so it is
				// applied once.
				if(defaultpos != -1){
					displayer.setNameSelection(defaultpos);
					defaultpos = -1;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress();
			}

		});

		// DisplayTask reads these by position: context, paper id, volume id, plate position. Each
		// is turned into a string with toString, so none may be null.
		Object[] objs = new Object[] { this, paperId, volumelId, platePos };
		DisplayTask task = new DisplayTask();
		task.execute(objs);
	}

	public void showProgress() {
		// A close message is queued ahead of the show message, and the handler runs them in order,
		// so a showing dialog is cancelled before it is shown or rebuilt.
		closeProgress();
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	public void closeProgress() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeProgress();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		this.closeProgress();
		if (this.displayer != null) {
			this.displayer.closeToolbars();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ReadFactory.getInstance().setStatus(context, ReadStatus.online);
		cacheManager.remove(TAG);
	}

	private class DisplayTask extends
			AbstractAsyncTask<Object, Integer, Map<String, Object>> {
		private Context context;
		private String paperId;
		private String volumelId;
		private String defaultVolumel = "-1";
		private String platePos;

		private List<Plate> plateList;
		private List<Volumel> volumelList;

		/**
		 * doInBackground stores its parameters in fields, which onPostExecute, setValues and
		 * loadUrl read later on the main thread.
		 */
		@Override
		protected Map<String, Object> doInBackground(Object... params) {

			this.context = (Context) params[0];
			this.paperId = params[1].toString();
			this.volumelId = params[2].toString();
			this.platePos = params[3].toString();

			return logicPlate(context, paperId, volumelId);
		}

		/**
		 * 处理数字报解压
		 */
		private int logicRegion(Context context, String srcUrl) {
			// Returns 1 only when the path returned by unZipRegionFile ends with the file name
			// taken from srcUrl. A different path or any exception leaves it at 0.
			int result = 0;

			String path = FileDirProvider.CACHE;
			try {
				Logger.debug("download region files url is : " + srcUrl);
				String downloadAbsoultPath = Helpers.unZipRegionFile(srcUrl,
						path);
				if (downloadAbsoultPath.endsWith(Helpers
						.getFileNameFromUrl(srcUrl))) {
					result = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		private Map<String, Object> logicPlate(Context context, String paperId,
				String volumelId) {

			// The volume index lives at DOWNLOAD_CENTER/paperId/volumelId.xml; for example, paper
			// 12 and volume 305 give ".../12/305.xml".
			String path = FileDirProvider.DOWNLOAD_CENTER + "/" + paperId + "/"
					+ volumelId + ".xml";
			try {
				InputStream is = new FileInputStream(new File(path));
				Map<String, Object> map = SearchPlateActionProtocol
						.getInstance().parse(is);
				if (is != null) {
					is.close();
				}

				// 如果中面列表缓存数据不存在，则就地构造一个新的版面列表
				if (map.get("listVolumel") == null) {
					// The download records are queried with a Paper that carries only the id. Each
					// built Volumel gets just an id and a name from its record.
					Paper p = new Paper();
					p.setId(Integer.parseInt(paperId));
					List<Download> downloads = DownloadHandler
							.getInstance().queryDownloadVolumels(p);
					List<Volumel> listVolumel = new ArrayList<Volumel>();
					Volumel v;
					for (Download d : downloads) {
						v = new Volumel();
						v.setId(d.getVolumelId());
						v.setName(d.getVolumelName());
						listVolumel.add(v);
					}
					map.put("listVolumel", listVolumel);
				}

				return map;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Any read or parse error returns an empty map, which onPostExecute treats the same as
			// a missing file.
			return new HashMap<String, Object>();
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// A null or empty result shows the "no file" dialog, and its button closes the
			// progress dialog and finishes the activity.
			if (result != null && result.size() != 0) {

				container.bringChildToFront(displayer);

				volumelList = (List<Volumel>) result.get("listVolumel");
				if (volumelList != null) {
					List<String> versions = new ArrayList<String>();

					for (int i = 0; i < volumelList.size(); i++) {
						Volumel v = volumelList.get(i);
						versions.add(v.getName());
					}
					OfflineDisplayActivity.this.displayer
							.setVolumeNames(versions);
					// Index 0 is selected first and stays selected unless the loop below finds the
					// volume whose id matches volumelId. The publish date in Global is always
					// taken from the first volume in the list.
					OfflineDisplayActivity.this.displayer.setVolumeSelection(0);

					Global.volumePublishDate = volumelList.get(0)
							.getPublishDate();

					for (int i = 0; i < volumelList.size(); i++) {
						Volumel v = volumelList.get(i);
						if (v.getId() == Integer.parseInt(volumelId)) {
							defaultVolumel = v.getName();
							OfflineDisplayActivity.this.displayer
									.setVolumeSelection(i);
							break;
						}
					}
				}

				// listPlates may be absent; setValues then shows the bundled error page instead of
				// a plate.
				this.plateList = (List<Plate>) result.get("listPlates");
				this.setValues();
			} else {
				OfflineDisplayActivity.this.closeProgress();
				Helpers.showDialog(this.context, R.string.tip,
						R.string.noneFile, new int[] { R.string.sure },
						new DialogInterface.OnClickListener[] { new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								OfflineDisplayActivity.this.closeProgress();
								OfflineDisplayActivity.this.finish();
							}
						} });
			}
		}

		/**
		 * Each plate name shown is the plate name, a space and the subject name. The magics list
		 * carries each plate's region flag, in the same order.
		 */
		private void setValues() {

			if (this.plateList != null && plateList.size() > 0) {
				List<String> names = new ArrayList<String>();
				List<Integer> magics = new ArrayList<Integer>();
				for (int i = 0; i < this.plateList.size(); i++) {
					Plate p = this.plateList.get(i);
					names.add(p.getName() + " " + p.getSubject().getName());
					magics.add(p.getIsExistRegion());
				}
				OfflineDisplayActivity.this.displayer.setPlateNames(paperId,
						names, magics);
				OfflineDisplayActivity.this.displayer.setNameSelection(0);
				ContentDisplyer.ContentDelegate contentDelegate = new ContentDisplyer.ContentDelegate() {

					public void onPlusClick() {
						OfflineDisplayActivity.this.showProgress();
						loadUrl(OfflineDisplayActivity.this.displayer
								.getSeekBar().getProgress());
					}

					public void onMinusClick() {
						OfflineDisplayActivity.this.showProgress();
						loadUrl(OfflineDisplayActivity.this.displayer
								.getSeekBar().getProgress());
					}

					public void onStartSeekDrag() {
						Logger.debug("on start seek drag.");
						if (OfflineDisplayActivity.this.displayer != null) {
							OfflineDisplayActivity.this.displayer
									.showSummary();
						}
						changeSummaryContent(OfflineDisplayActivity.this.displayer
								.getSeekBar().getProgress());
					}

					public void onStopSeekDrag() {
						OfflineDisplayActivity.this.showProgress();
						Logger.debug("on stop seek drag.");
						if (OfflineDisplayActivity.this.displayer != null) {
							OfflineDisplayActivity.this.displayer
									.closeSummary();
						}
						loadUrl(OfflineDisplayActivity.this.displayer
								.getSeekBar().getProgress());
					}

					public void onSeekDraging(int progress) {
						changeSummaryContent(progress);
					}

					// A position past the end is clamped to the last plate. Every summary view is
					// cleared first, then filled with up to as many article titles as there are
					// views: with five views and three articles, views 0 to 2 get titles and 3 and
					// 4 stay empty. A plate with no articles shows its subject name in the first
					// view.
					private void changeSummaryContent(int position) {
						if (position >= plateList.size()) {
							position = plateList.size() - 1;
						}
						OfflineDisplayActivity.this.displayer.getSummaryTitle()
								.setText(
										plateList.get(position).getName()
												+ " "
												+ plateList.get(position)
														.getSubject().getName());
						OfflineDisplayActivity.this.displayer
								.getCurrentPage()
								.setText(position + 1 + "");
						TextView[] summary = OfflineDisplayActivity.this.displayer
								.getSummary();
						List<Article> articles = plateList.get(position)
								.getListArticles();
						for (TextView view : summary) {
							view.setText("");
						}
						if (articles != null && articles.size() != 0) {
							int sum = 0;
							if (summary.length > articles.size()) {
								sum = articles.size();
							} else {
								sum = summary.length;
							}

							for (int i = 0; i < sum; i++) {
								TextView v = summary[i];
								Article a = articles.get(i);
								if (a != null) {
									v.setText("> " + a.getTitle());
								}
							}
						} else {
							summary[0].setText(plateList.get(position)
									.getSubject().getName());
						}
					}

					public void onVersionClick(int position) {
						OfflineDisplayActivity.this.showProgress();
						Volumel v = volumelList.get(position);
						// The task switches Global.volumeId, volumelId and the publish date once
						// the volume's plates are read.
						Object[] objs = new Object[] { context, paperId, v };
						new SearchPlateTask().execute(objs);
					}

					public void onNameClick(int position) {
						loadUrl(position);
					}

				};
				OfflineDisplayActivity.this.displayer
						.setContentDelegate(contentDelegate);
				// The seek bar runs from 0 to size minus 1, so its progress maps directly to a
				// plate index; eight plates give max 7 and a total of "8".
				OfflineDisplayActivity.this.displayer.getSeekBar().setMax(
						plateList.size() - 1);
				OfflineDisplayActivity.this.displayer.getTotalPage().setText(
						plateList.size() + "");
				// The first plate loaded is the plateId extra, parsed as an int.
				loadUrl(Integer.parseInt(platePos));
			} else {
				OfflineDisplayActivity.this.displayer
						.loadUrl("file:///android_asset/error.html");
			}

		}

		private void loadUrl(int position) {
			// Only a position exactly equal to the list size is moved back to the last plate.
			if (position == plateList.size()) {
				position = plateList.size() - 1;
			}

			if (OfflineDisplayActivity.this.displayer != null) {
				int htmlType = Helpers.verifyFileType(this.plateList.get(
						position).getPath());
				Plate p = this.plateList.get(position);
				String fileName = null;
				// verifyFileType returning 0 selects ".htm"; any other value selects ".html".
				if (htmlType == 0) {
					fileName = p.getName() + ".htm";
				} else {
					fileName = p.getName() + ".html";
				}
				File f = new File(FileDirProvider.DOWNLOAD_CENTER + "/"
						+ paperId + "/" + volumelId + "/" + p.getId() + "/"
						+ fileName);
				// If the plain file is missing, a ".down" name is tried, split at the first dot of
				// the file name: "A01.htm" becomes "A01.down.htm".
				if (!f.exists()) {
					String prefix = fileName.substring(0,
							fileName.indexOf("."));
					String suffix = fileName.substring(fileName.indexOf("."));
					f = new File(FileDirProvider.DOWNLOAD_CENTER + "/"
							+ paperId + "/" + volumelId + "/" + p.getId() + "/"
							+ prefix + ".down" + suffix);
				}
				
				// The global offline path is set to the last tried path, even when that file does
				// not exist.
				Global.OFFLINE_LOAD_URL = f.getPath();
				
				String url = "";
				if (!f.exists()) {
					url = "file:///android_asset/error.html";
				} else {
					url = "file://" + f.getPath();
				}
				Logger.debug("load url :" + url);
				OfflineDisplayActivity.this.displayer.loadUrl(url);
				// The displayer also records the URL and the plate, so its later actions work on
				// the page just loaded.
				OfflineDisplayActivity.this.displayer.setUrl(url);
				OfflineDisplayActivity.this.displayer.setPlate(p);
				
				// The paper name is only replaced when the plate carries a non-empty product name.
				if (p.getProductName() != null && !p.getProductName().equals("")) {
					OfflineDisplayActivity.this.displayer.setPaperName(p
							.getProductName());
				}
			}
		}

		/**
		 * Parses another volume's XML from the same directory, keyed by paper id and that volume's
		 * id. It returns null on any read or parse error.
		 */
		private class SearchPlateTask extends
				AsyncTask<Object, Integer, Map<String, Object>> {
			private Context context;
			private String id;
			private Volumel v;

			@Override
			protected Map<String, Object> doInBackground(Object... params) {
				this.context = (Context) params[0];
				this.id = params[1].toString();
				this.v = (Volumel) params[2];

				String path = FileDirProvider.DOWNLOAD_CENTER + "/" + id + "/"
						+ v.getId() + ".xml";
				try {
					InputStream is = new FileInputStream(new File(path));
					return SearchPlateActionProtocol.getInstance().parse(is);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);

				// On failure only the progress dialog is closed; the current volume, its plates
				// and the shown page stay as they were.
				if (result != null && result.size() != 0) {
					Global.volumeId = v.getId();
					// volumelId is updated before the reload because loadUrl builds the plate file
					// paths from it.
					volumelId = v.getId() + "";
					Global.volumePublishDate = v.getPublishDate();
					plateList.clear();
					plateList = (List<Plate>) result.get("listPlates");
					// platePos is reset so that setValues, which rebuilds the names, the delegate
					// and the seek bar, starts from the first plate of the new volume.
					platePos = "0";
					setValues();
					loadUrl(0);
				} else {
					OfflineDisplayActivity.this.closeProgress();
				}
			}
		}
	}

	/**
	 * Back finishes the activity; the scale click does nothing here.
	 */
	private ContentDisplyer.UIDelegate uiDelegate = new ContentDisplyer.UIDelegate() {
		public void onBackClick(Context context) {
			OfflineDisplayActivity.this.finish();
		}

		public void onScaleClick() {
		}
	};

	private boolean once = true;
	private int defaultpos = -1;

}
