/*
 * Loads the newspaper product list and fills the newspaper screen with one clickable item per
 * paper. The caller passes context, the ZChat instance and a parent view that holds the list and
 * ad areas. doInBackground fetches the data through the newspaper module. onPostExecute always
 * starts the ad task, then either shows a failure toast or builds one shared ContentDisplyer and
 * the list. Clicking an item starts LoadDefautlPlateDataTask with that displayer, whose web view
 * client shows progress when a page starts and hides it when the page finishes.
 */
package com.belnetia.android.tasks.newspaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belnetia.android.R;
import com.belnetia.android.app.BaseActivity;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.widget.ContentDisplyer;
import com.belnetia.android.widget.ProductListItem;
import com.belnetia.common.ServerURLProvider;
import com.belnetia.common.ZChat;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.modules.newspaper.NewsPaperModule;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

import java.util.List;
import java.util.Map;

public class LoadPaperDatasTask extends AsyncTask<Object, Integer, Object>{

	private Context context;
	private ZChat zchat;
	private View newsPaperParent;
	private ContentDisplyer contentDisplayer;

	@Override
	protected void onPreExecute() {
		// Progress is shown on the context cached under WelcomeActivity, because the task's own
		// context is only set later, in doInBackground.
		Helpers.showProgress((Context)LauncherApplication.zchat.getCache().get("WelcomeActivity"));
	}

	@Override
	protected Object doInBackground(Object... params) {
		this.context = (Context)params[0];
		this.zchat = (ZChat)params[1];
		this.newsPaperParent = (View)params[2];
		NewsPaperModule newsPaperModule = (NewsPaperModule) zchat.getModuleManager().getModule(NewsPaperModule.class);
		return newsPaperModule.loadPaperDatas(context);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Ads load whether or not paper data arrived, into the top_ads view of the same parent.
		Object[] params = {context, zchat, newsPaperParent.findViewById(R.id.top_ads)};
		new LoadAdsTask().execute(params);
		Map data = (Map)result;
		// The result is cast to Map, so any other type throws here; null or empty is reported as a
		// network failure.
		if(data == null || data.size() == 0){
			Toast.makeText(context, "连接网络失败", Toast.LENGTH_SHORT).show();
			Helpers.closeProgress(context);
			return;
		}
		// One displayer is shared by every list item and by uiDelegate, which releases it on back.
		contentDisplayer = new ContentDisplyer(context, uiDelegate);
		contentDisplayer.getWebView().setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Helpers.closeProgress(context);
				contentDisplayer.callback();
				// The file server defaults to the CDMA one and switches to the EVDO one only when
				// the linked net name contains cuc. It is passed to the page's getsrc function
				// after each page finishes loading.
				String server = ServerURLProvider.CDMA_FILE_SERVER;
				String net = AppNet.getLinkedNet();
				if(net.contains("ctc")){
					server = ServerURLProvider.CDMA_FILE_SERVER;
				}else if(net.contains("cuc")){
					server = ServerURLProvider.EVDO_FILE_SERVER;
				}
				contentDisplayer.loadUrl("javascript:getsrc('" + server + "')");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Helpers.showProgress(context);
			}
		});
		LinearLayout newspaper_content = (LinearLayout)newsPaperParent.findViewById(R.id.newspaper_content);
		// products must be in the map, or papers.size() throws. Each item is 18.5% of the screen
		// height, so a 1280 px screen gives (int) 236.8 = 236 px.
		List<Paper> papers = (List<Paper>) data.get("products");
		for(int i = 0;i < papers.size();i ++){
			final ProductListItem proItem = new ProductListItem(context, papers.get(i));
			proItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The paper is read back from the item's tag, not from the papers list.
					Paper paper = (Paper)proItem.getTag();
					Helpers.showProgress(context);
					Object[] objs = {context, paper, contentDisplayer};
					new LoadDefautlPlateDataTask().execute(objs);
				}
			});
			proItem.setBackgroundResource(R.drawable.product_item_selector);
			newspaper_content.addView(proItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (Resolution.getInstance().getScreenHeight() * 0.185)));
		}

		Helpers.closeProgress(context);
	}

	private ContentDisplyer.UIDelegate uiDelegate = new ContentDisplyer.UIDelegate() {

		@Override
		public void onScaleClick() {
		}
		@Override
		public void onBackClick(Context context) {
			ZChat zchat = BaseActivity.zchat;
			FrameLayout container = (FrameLayout)zchat.getCache().get("container");

			// Back does nothing unless the cached container has a first child. When it does, that
			// child is shown and focused, the displayer is released, and the container's last
			// child is removed.
			if(container.getChildAt(0) != null){
				//设当前的publish为焦点
				container.getChildAt(0).setVisibility(View.VISIBLE);
				container.getChildAt(0).requestFocus();
				contentDisplayer.release();
				container.removeViewAt(container.getChildCount()-1);
			}

		}
	};
}
