/*
 * Records the screen size in the shared Resolution singleton, inflates the welcome layout into the
 * container frame, and publishes that frame and the inner content frame in the ZChat cache for the
 * view loaders. initDatas starts the topic loader in the content frame. Results from child
 * activities reload favourites or topics. Pressing back twice within three seconds runs a
 * background task that rolls back the system module, waits, then finishes the activity and ends
 * the process.
 */
package com.belnetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belnetia.android.app.BaseActivity;
import com.belnetia.android.views.MenuBottom;
import com.belnetia.android.views.ViewCollectionLoader;
import com.belnetia.android.views.ViewTopicLoader;
import com.belnetia.common.ZChat;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.system.SystemModule;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

/**
 * 欢迎界面的启动Activity. 主要负责初始化<code>Container</code>.
 */
public class WelcomeActivity extends BaseActivity {
	private final static String TAG = "WelcomeActivity";
	private FrameLayout container;
	private LayoutInflater inflater;
	private FrameLayout mainFrame;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stores the display width and height; initComponents later reads the height to size the
		// bottom menu.
		Resolution
				.getInstance()
				.setScreenWidth(getWindowManager().getDefaultDisplay().getWidth());
		Resolution
				.getInstance()
				.setScreenHeight(getWindowManager().getDefaultDisplay().getHeight());
		setContentView(R.layout.welcome_container);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Request codes that onActivityResult matches against; results other than RESULT_OK are
	 * ignored.
	 */
	public final static int FromContentActivity = 66;
	public final static int FromTopicActivity=88;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case FromContentActivity:
				Bundle bundle = data.getExtras();
				// Bundle.getInt yields 0 for a missing key, so only an explicit 1 triggers a
				// favourites reload.
				int isFavouriteChanged = bundle.getInt("isFavouriteChanged");
				if (isFavouriteChanged == 1) {
					notifyFavouriteDataChanged();
				}
				break;
			case FromTopicActivity:
				notifyTopicDataChanged();
				break;
			default:
				break;
			}
		}
	}
	
	private void notifyFavouriteDataChanged() {
		// Reuses the collection view cached under "menu_view_collection"; if none is cached, the
		// loader is bound to mainFrame and builds it before the data is loaded into it.
		View v = (View) ZChat.getCache().get("menu_view_collection");
		if (v == null) {
			ViewCollectionLoader.getInstance().setContextVariable(context,
					mainFrame, "menu_view_collection", zchat);
			v = ViewCollectionLoader.getInstance().initComponents();
		}
		ViewCollectionLoader.getInstance().loadDatas(v);

	}
	
	private void notifyTopicDataChanged() {
		// The topic loader is reloaded with a null view argument.
		ViewTopicLoader.getInstance().loadDatas(null);
	}
	
	@Override
	protected void initComponents() {
		container = (FrameLayout) findViewById(R.id.welcomeFrame);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.welcome, container);
		
		MenuBottom toolbarBottom = (MenuBottom) view.findViewById(R.id.toolbarBottom);
		// Menu height is 10% of the screen height, e.g. 800 px gives an 80 px bar pinned to the
		// parent's bottom.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,(int) ( Resolution.getInstance().getScreenHeight() * 0.10));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toolbarBottom.setLayoutParams(layoutParams);
		
		mainFrame = (FrameLayout) view.findViewById(R.id.contentFrame);
		
		// Publishes both frames under fixed cache keys; onResume puts them again so the keys point
		// at this activity's frames after returning from another screen.
		ZChat.getCache().put("container", container);
		ZChat.getCache().put("paperFrame", mainFrame);
	}

	@Override
	protected void initDatas() {
		ViewTopicLoader.getInstance().startLoader(context, mainFrame, "menu_view_topic",
				zchat);
	}

	@Override
	protected void setComponentListeners() {
	}

	/**
	 * Posts a message to the inherited uiHandler, which does the actual dialog work.
	 */
	public void showProgress() {
		uiHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
	}

	public void closeProgress() {
		uiHandler.sendEmptyMessage(CLOSEPROGRESSDIALOG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZChat.getCache().put("container", container);
		ZChat.getCache().put("paperFrame", mainFrame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any progress dialog when the activity leaves the foreground.
		Helpers.closeProgress(context);
	}

	/**
	 * Starts at 0, so the first back press always shows the toast because the elapsed time exceeds
	 * 3000 ms.
	 */
	private long firstTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 3秒内再次按返回键才退出
			if (System.currentTimeMillis() - firstTime > 3000) {
				Toast.makeText(context, "再按一次返回键退出应用程序", Toast.LENGTH_LONG).show();
				firstTime = System.currentTimeMillis();
			} else {
				Logger.info("WelcomeActivity-exit zchat");

				new DestoryTask().execute();

			}
			// Back is always consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows an exiting dialog, rolls back the system module off the UI thread, then finishes and
	 * exits.
	 */
	class DestoryTask extends AsyncTask<Object, Integer, Object> {
		private Integer lock = 0;
		private ProgressDialog progress;
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			synchronized (lock) {
				WelcomeActivity.this.finish();
				System.exit(0);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = Helpers.showProgressDialog(context, R.string.tip,
					R.string.exiting);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The rollback and the later finish/exit take the same lock.
			synchronized (lock) {
				SystemModule sm = (SystemModule) zchat.getModuleManager()
						.getModule(SystemModule.class);
				sm.rollback(context);
			}
			try {
				// The two-second sleep keeps the exiting dialog visible before the process ends.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	@Override
	public String toString() {
		// Returns the class's TAG, "WelcomeActivity".
		return TAG;
	}

}
