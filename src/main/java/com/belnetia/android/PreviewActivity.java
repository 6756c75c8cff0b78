/*
 * Shows a newspaper preview. On creation, a background task downloads a preview XML into the
 * download directory and parses it into a map holding a volume, a volume list and a plate list.
 * When the stored region source is empty or differs from the parsed one, the task also fetches and
 * unzips the region archive. The parsed lists fill a ContentDisplyer, and each plate shown goes
 * through loadUrl, which unzips that plate locally once a parse has succeeded. WebView page events
 * post messages to a Handler that shows or cancels a progress dialog, and the static
 * LoadHotRegionTask.isPreview flag is true from creation until a back key or back click.
 */
package com.belnetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.preferences.Preferences;
import com.belnetia.android.service_aidl_beans.Article;
import com.belnetia.android.service_aidl_beans.Plate;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.android.tasks.newspaper.LoadHotRegionTask;
import com.belnetia.android.widget.ContentDisplyer;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.async.AbstractAsyncTask;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.connect.ConnectionHandler;
import com.belnetia.common.modules.connect.ConnectionModule;
import com.belnetia.common.parser.bussinessuser.PreviewXMLProtocol;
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

/**
 * 用于预览报纸版面
 * 
 */
public class PreviewActivity extends Activity {

	private FrameLayout container; // 该容器是用于预览模式下的容器,welcomeFrame

	private ProgressDialog mProgressDialog;

	/**
	 * Message 1 shows the progress dialog, creating it through Helpers if none exists yet, and
	 * message 0 cancels it only if it is showing; other values are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					if(mProgressDialog != null && !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					} else if(mProgressDialog ==null)
						mProgressDialog = Helpers.showProgressDialog(context,R.string.tip, R.string.loading);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0:
				if(mProgressDialog != null&& mProgressDialog.isShowing())
					mProgressDialog.cancel();
				break;

			}
		}
	};

	private ContentDisplyer displayer;
	/**
	 * Back clicks clear the preview flag before finishing, the same as the hardware back key in
	 * onKeyDown.
	 */
	private ContentDisplyer.UIDelegate uiDelegate = new ContentDisplyer.UIDelegate() {

		@Override
		public void onScaleClick() {
		}

		@Override
		public void onBackClick(Context context) {
			LoadHotRegionTask.isPreview = false;
			PreviewActivity.this.finish();
		}
	};
	
	private Context context;
	public static SharedPreferences mPrefs;
	/**
	 * When not -1, the next onPageFinished selects this name index once and resets it to -1.
	 */
	private int defaultpos = -1;
	/**
	 * Set in DisplayTask.onPostExecute from the id of the parsed "volumel" entry, as a string.
	 */
	private String volumelId = "-1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen size goes into the Resolution singleton before any view is built.
		Resolution.getInstance().setScreenWidth(
				getWindowManager().getDefaultDisplay().getWidth());
		Resolution.getInstance().setScreenHeight(
				getWindowManager().getDefaultDisplay().getHeight());
		LoadHotRegionTask.isPreview = true;
		this.setContentView(R.layout.welcome_container);
		this.context = this;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		container = (FrameLayout) this.findViewById(R.id.welcomeFrame);
		displayer = new ContentDisplyer(this, uiDelegate);
		container.addView(displayer, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Each finished page closes the progress dialog, passes the file server's "/preview/" path
		// to the page's getsrc script, and then calls displayer.callback; each started page
		// reopens the dialog.
		displayer.getWebView().setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgress();
				Logger.debug("page finished");
				String fileServer = Global.WENDAO_CUSTOMER_IP;
				displayer.loadUrl("javascript:getsrc('"+fileServer+"/preview/')");
				displayer.callback();
				if (defaultpos != -1) {
					displayer.setNameSelection(defaultpos);
					defaultpos = -1;
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress();
			}
		});
		// The context becomes params[0], which DisplayTask.doInBackground casts back.
		Object[] objs = {context};
		DisplayTask task = new DisplayTask();
		task.execute(objs);
	}

	/**
	 * The dialog is only changed through handler messages, never directly from here.
	 */
	private void showProgress() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	private void closeProgress() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The flag is cleared but the event is not consumed, so super still handles the back key.
		case KeyEvent.KEYCODE_BACK:
			LoadHotRegionTask.isPreview = false;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The background step fetches and parses the preview data; onPostExecute then fills the
	 * displayer's volume and plate lists and loads the first plate.
	 */
	private class DisplayTask extends
			AbstractAsyncTask<Object, Integer, Map<String, Object>> {

		private Context context;
		private List<Plate> plateList;
		private String defaultVolumel = "-1";
		private List<Volumel> volumelList;
		/**
		 * 0 means loadUrl builds a remote .htm/.html URL from the plate path; onPostExecute sets
		 * 1, so every plate is then unzipped by ExpressPlateTask.
		 */
		private int cache = 0;

		protected Map<String, Object> doInBackground(Object... params) {
			context = (Context) params[0];
			Map<String, Object> data = logicPlate(context);
			if (data != null && data.size() > 0) {
				String regionSrc = Preferences.getRegionSrc(mPrefs);
				// The region archive is fetched when no source is stored or the stored value
				// differs from the file name of the parsed URL; the URL is saved only when
				// logicRegion returns 1.
				if (regionSrc.equals("")
						|| !regionSrc.equals(Helpers.getFileNameFromUrl(data.get("regionSrc").toString()))) 
					if (logicRegion(context, data.get("regionSrc").toString()) == 1)
						Preferences.setRegionSrc(mPrefs, data.get(
								"regionSrc").toString());
					else
						Logger.warn("download region src file failure.");
			}
			return data;
		}

		/**
		 * Returns 1 only if the unzip helper's returned path ends with the URL's file name, e.g.
		 * ".../r/region.zip" needs a path ending in "region.zip"; any exception gives 0.
		 */
		private int logicRegion(Context context, String srcUrl) {
			int result = 0;
			String path = FileDirProvider.CACHE;
			try {
				Logger.debug("download region files url is : " + srcUrl);
				String downloadAbsoultPath = Helpers.unZipRegionFile(srcUrl,
						path);
				if (downloadAbsoultPath
						.endsWith(Helpers.getFileNameFromUrl(srcUrl))) {
					result = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Download failures are only logged, so parsing still reads whatever preview.xml is at
		 * that path; a missing file or parse error returns an empty map, which onPostExecute
		 * treats as nothing to show.
		 */
		private Map<String, Object> logicPlate(Context context) {
			ConnectionHandler handler = (ConnectionHandler) LauncherApplication.zchat
					.getModuleManager()
					.getModule(ConnectionModule.class);
			String path = FileDirProvider.DOWNLOAD + "/" + "preview.xml";
			try {
				try (InputStream in = handler
						.sendRequest(Global.WENDAO_CUSTOMER_SUC)) {
					Helpers.writeFile(in, path);
				}
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try (InputStream is = new FileInputStream(new File(path))) {
				return PreviewXMLProtocol.getInstance().parse(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new HashMap<String, Object>();
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// A null or empty result leaves the screen unchanged, with no error page.
			if(result == null||result.size() == 0)
				return;
			PreviewActivity.this.container.bringChildToFront(displayer);
			// From here on, loadUrl takes the unzip path.
			cache = 1;
			Volumel vl = (Volumel) result.get("volumel");
			volumelId = vl.getId() + "";
			volumelList = (List<Volumel>) result.get("listVolumel");
			if (volumelList != null && !volumelList.isEmpty()) {
				Volumel v;
				List<String> versions = new ArrayList<String>();
				// Volume names keep list order and the first one is selected; its name also names
				// the unzip directory in ExpressPlateTask, and its publish date goes to Global.
				for (int i = 0; i < volumelList.size(); i++) {
					v = volumelList.get(i);
					versions.add(v.getName());
				}
				displayer.setVolumeNames(versions);
				displayer.setVolumeSelection(0);
				defaultVolumel = volumelList.get(0).getName();
				Global.volumePublishDate = volumelList.get(0).getPublishDate();
			}
			plateList = (List<Plate>) result.get("listPlates");
			setValues();
		}

		/**
		 * Each plate appears as "name subject", with its getIsExistRegion value as the matching
		 * third list; an empty or missing plate list shows the bundled error page instead.
		 */
		private void setValues() {
			Logger.debug("set values");
			if (plateList != null && plateList.size() > 0) {
				Plate p;
				List<String> names = new ArrayList<String>();
				List<Integer> magics = new ArrayList<Integer>();
				for (int i = 0; i < plateList.size(); i++) {
					p = plateList.get(i);
					names.add(p.getName() + " " + p.getSubject().getName());
					magics.add(p.getIsExistRegion());
				}
				displayer.setPlateNames(null, names, magics);
				displayer.setNameSelection(0);
				ContentDisplyer.ContentDelegate contentDelegate = new ContentDisplyer.ContentDelegate() {

					public void onNameClick(int position) {
						loadUrl(position);
					}

					public void onVersionClick(int position) {
					}

					// Plus and minus both reload the plate at the seek bar's current progress
					// after showing the dialog.
					public void onPlusClick() {
						showProgress();
						loadUrl(displayer.getSeekBar().getProgress());
					}

					public void onMinusClick() {
						showProgress();
						loadUrl(displayer.getSeekBar().getProgress());
					}

					public void onStartSeekDrag() {
						Logger.debug("on start seek drag.");
						if(displayer != null) {
							displayer.showSummary();
						}
						changeSummaryContent(displayer.getSeekBar().getProgress());
					}

					// The summary closes and the plate at the final seek position is loaded.
					public void onStopSeekDrag() {
						showProgress();
						Logger.debug("on stop seek drag.");
						if(displayer != null) {
							displayer.closeSummary();
						}
						loadUrl(displayer.getSeekBar().getProgress());
					}

					public void onSeekDraging(int progress) {
						changeSummaryContent(progress);
					}

					/**
					 * 更改正在滚动时候的摘要内容
					 * 
					 * @param position
					 *            正在滚动到的版面索引
					 */
					private void changeSummaryContent(int position) {
						// An index past the end is clamped, e.g. 7 with 5 plates becomes 4.
						if (position >= plateList.size()) {
							position = plateList.size() - 1;
						}
						displayer.getSummaryTitle().setText(plateList
								.get(position).getName()
								+ " "
								+ plateList.get(position).getSubject().getName());
						// The page counter is 1-based, so index 0 shows "1".
						displayer.getCurrentPage().setText(
								String.valueOf(position + 1));
						TextView[] summary = displayer.getSummary();
						List<Article> articles = plateList.get(position)
								.getListArticles();
						// All views are cleared first so titles from the previous plate do not
						// remain.
						for (TextView view : summary)
							view.setText("");
						if (articles == null || articles.size() == 0) {
							// With no articles only the first view is set.
							summary[0].setText(plateList.get(position)	.getSubject().getName());
						} else {
							TextView v;
							Article a;
							int sum;
							// sum is the smaller count, e.g. 3 views and 5 articles fill only 3
							// views; null articles leave their view blank.
							if (summary.length > articles.size())
								sum = articles.size();
							else
								sum = summary.length;
							for (int i = 0; i < sum; i++) {
								v = summary[i];
								a = articles.get(i);
								if (a != null)
									v.setText("> " + a.getTitle());
							}
						}

					}

				};
				displayer.setContentDelegate(contentDelegate);
				// The seek bar's maximum is the last index, so progress maps directly to a plate
				// index.
				displayer.getSeekBar().setMax(plateList.size() - 1);
				displayer.getTotalPage().setText(
						String.valueOf(plateList.size()));
				loadUrl(0);
			} else {
				displayer.loadUrl("file:///android_asset/error.html");
			}
		}

		private void loadUrl(int position) {
			// Only an index equal to the size is clamped, e.g. 4 with 4 plates becomes 3.
			if (position == plateList.size())
				position = plateList.size() - 1;
			if (displayer != null) {
				if (cache == 1) {
					new ExpressPlateTask().execute(plateList.get(position));
				} else {
					int htmlType = Helpers.verifyFileType(plateList.get(position).getPath());
					Plate p = plateList.get(position);
					String url ;
					if(htmlType == 0)
					url = plateList.get(position).getPath().substring(0, plateList.get(position).getPath().lastIndexOf("/")) + "/"+p.getName()+".htm";
					else
						url = plateList.get(position).getPath().substring(0, plateList.get(position).getPath().lastIndexOf("/")) + "/"+p.getName()+".html";
					displayer.loadUrl(url);
					displayer.setUrl(url);
					displayer.setPlate(p);
					Logger.debug("display product name : " + p.getProductName());
					// The paper name changes only for a non-empty product name.
					if(p.getProductName()!= null && !p.getProductName().equals(""))
						displayer.setPaperName(p.getProductName());
				}
			}
		}

		/**
		 * Unzips one plate archive in the background, then loads the local file while giving the
		 * displayer the same remote-style URL that loadUrl builds.
		 */
		private class ExpressPlateTask extends
				AsyncTask<Object, Integer, String> {

			private Plate p;

			/**
			 * Any exception yields null, which onPostExecute turns into the bundled error page.
			 */
			protected String doInBackground(Object... params) {
				p = (Plate) params[0];
				String zipUrl = p.getPath();
				String pName = p.getName();
				try {
					return unZip(zipUrl, pName);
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
				if (result == null)
					displayer.loadUrl("file:///android_asset/error.html");
				else {
					String s = "file://" + result;
					displayer.loadUrl(s);
					// setUrl gets the .htm/.html URL derived from the plate path, not the local
					// file URL just loaded.
					String url;
					if(Helpers.verifyFileType(p.getPath()) == 0)
						url = p.getPath().substring(0,p.getPath().lastIndexOf("/")) + "/"+p.getName()+".htm";
					else
						url = p.getPath().substring(0,p.getPath().lastIndexOf("/")) + "/"+p.getName()+".html";
					displayer.setUrl(url);
					displayer.setPlate(p);
					Logger.debug("display product name : " + p.getProductName());
					if(p.getProductName()!= null && !p.getProductName().equals(""))
						displayer.setPaperName(p.getProductName());
				}
			}

			private String unZip(String zipUrl, String pName) throws Exception {
				// Files go under PREVIEW/download/<first volume name>/<plate id>; with no volume
				// list the name part stays "-1".
				String parentUrl = FileDirProvider.PREVIEW + "/download/"
						+ defaultVolumel + "/" + p.getId();
				return Helpers.unZipPlateFile(zipUrl, parentUrl, pName);
			}

		}

	}
}
