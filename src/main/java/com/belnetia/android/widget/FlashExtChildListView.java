/*
 * Renders a vertical, paged list of news-flash items for one paper and lets the reader open each
 * one. The constructor stores the paper id and first page, and initItems appends one tappable row
 * per item followed by a load-more footer. Tapping a row either opens its source link externally
 * or runs LoadFlashDetailTask to fetch the body and start ContentActivity. Tapping the footer runs
 * LoadMoreFlashTask, which fetches the next page from the offset kept in start and, on success,
 * hides the old footer and calls initItems again to append rows and a fresh footer.
 */
package com.belnetia.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.android.ContentActivity;
import com.belnetia.android.WelcomeActivity;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.service_aidl_beans.Topic;
import com.belnetia.android.service_aidl_beans.logic.NewFlashDetailLogic;
import com.belnetia.android.service_aidl_beans.logic.NewFlashLogic;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.utils.Global;
import com.belnetia.common.utils.Helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlashExtChildListView extends LinearLayout {

	private String paperId;
	private List<Topic.Item> dataSource;
	/**
	 * Offset of the next page to request; set to the first page's size in init and increased by
	 * each page loaded, e.g. 20 initial items then a page of 15 gives 35.
	 */
	private int start = 0;
	/**
	 * Page size sent with every load-more request; nothing here changes it.
	 */
	private int length = 20;
	private Context context;

	/**
	 * Read once when the view is created; the detail task later reads the paper name under the key
	 * flashPaperName from it.
	 */
	private Cache cacheManager = LauncherApplication.zchat.getCache();
	
    private FlashExtChildListViewDelegate delegate;
    
	public FlashExtChildListViewDelegate getDelegate() {
		return delegate;
	}


	public void setDelegate(FlashExtChildListViewDelegate delegateTmp) {
		delegate = delegateTmp;
	}

	public interface FlashExtChildListViewDelegate {
		void onItemClick(String title, String url);
    }
	
	/**
	 * Builds nothing: paperId, dataSource and context stay null and init is not called.
	 */
	public FlashExtChildListView(Context context){
		super(context);
	}
	
	public FlashExtChildListView(Context context, String paperId, List<Topic.Item> dataSource) {
		
		super(context);
		this.context = context;
		this.paperId = paperId;
		this.dataSource = dataSource;
		init();
	}

	private void init() {
		// A null or empty first page leaves the view with no rows and no load-more footer, so no
		// further pages can be requested from it.
		if(dataSource == null || dataSource.size() == 0) {
			return;
		}
		// The next request starts right after the items already shown.
		start = dataSource.size();
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		
		initItems(dataSource);
		
		return;
	}

	private void initItems(List<Topic.Item> items) {
		
		
		// Appends after the children already present, so the first page and every later page stack
		// in order, each followed by its own footer.
		for (int i = 0; i <items.size(); i++) {
			
		final Topic.Item item = items.get(i);
		final LinearLayout l = new LinearLayout(this.getContext());
		l.setGravity(Gravity.CENTER);
		l.setOrientation(LinearLayout.VERTICAL);
		
		TextView line = new TextView(this.getContext());
		line.setBackgroundColor(Color.GRAY);
		// A one-pixel-high gray view serves as the separator above each row.
		l.addView(line, LayoutParams.MATCH_PARENT,1);
		
		TextView title = new TextView(this.getContext());
		title.setGravity(Gravity.LEFT);
		title.setTag(title.getId());
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		title.setText(item.getTitle());
		title.setPadding(40, 10, 0, 0);
		
		TextView time = new TextView(this.getContext());
		time.setGravity(Gravity.LEFT);
		time.setTextSize(16);
		// Shows only the first 10 characters of the date, so getDate must return at least 10
		// characters or substring throws.
		time.setText( "发布日期："+item.getDate().substring(0,10));
		time.setPadding(40, 10, 0, 10);
		
		l.addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		l.addView(time, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		l.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = item.getSource();
				// Items without a source link are opened in-app by fetching their detail by id;
				// the rest go to whatever app handles ACTION_VIEW for the URL.
				if (url == null || url.equals("")){
					Object[] objs = {item.getNewsFlashId()};
					new LoadFlashDetailTask().execute(objs);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(intent);
				}
			}
		});
		
		addView(l, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		
		}
		
		// Footer row added after the items; t and line are handed to LoadMoreFlashTask so it can
		// reset or hide them.
		final TextView t = new TextView(this.getContext());
		final TextView line = new TextView(this.getContext());
		line.setBackgroundColor(Color.GRAY);
		
		final LinearLayout l = new LinearLayout(this.getContext());
		l.setGravity(Gravity.CENTER);
		l.setOrientation(LinearLayout.VERTICAL);
		t.setGravity(Gravity.CENTER);
		t.setTag(t.getId());
		t.setTextSize(20);
		t.setText( "加载更多...");
		t.setTextColor(Color.BLACK);
		t.setPadding(0, 20, 0, 20);
		
		l.addView(line, LayoutParams.MATCH_PARENT,1);
		l.addView(t, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		
		l.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// gray text marks a load already in progress
				if (t.getPaint().getColor() != Color.GRAY){
					t.setTextColor(Color.GRAY);
					Object[] objs = {t,line};
					new LoadMoreFlashTask().execute(objs);
				}
				
			}
		});
		
		addView(l, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
	
	}
	
	/**
	 * Fetches the next page off the UI thread; onPostExecute runs on the UI thread and is where
	 * start and the view hierarchy change.
	 */
	class LoadMoreFlashTask extends AsyncTask<Object, Integer, Map> {
		
		private TextView t;
		private TextView line;
		@Override
		protected Map doInBackground(Object... params) {
		
			t = (TextView)params[0];
			line = (TextView)params[1];
			
			
			// Request arguments in order: paper id, an empty string, the offset and the page size,
			// all as strings; with start 20 they are paperId, "", "20", "20".
			List<String> param = new ArrayList<String>();
			param.add(paperId);
			param.add("");
			param.add(start+"");
			param.add(length+"");

			return (Map)NewFlashLogic.getInstance().logic(FlashExtChildListView.this.getContext(), param);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			
			// A null or empty response, or one without items, restores black text so the footer
			// can be tapped again and shows a toast; start is unchanged.
			if(result == null || result.size() == 0) {
				t.setTextColor(Color.BLACK);
				Toast.makeText(getContext(), "已无更多内容", 200).show();
				return;
			}
			
			List<Topic.Item> items = (List<Topic.Item>)result.get("items");
			
			if(items == null || items.size() == 0) {
				t.setTextColor(Color.BLACK);
				Toast.makeText(getContext(), "已无更多内容", 200).show();
				return;
			}
			
			// Hides only this footer's text and separator; initItems below adds a new footer after
			// the new rows.
			line.setVisibility(View.GONE);
			t.setVisibility(View.GONE);
			
			// Advance by the count actually returned, which may be fewer than length.
			start+=items.size();
			
			initItems(items);
		}
	}
	
	/**
	 * Fetches a single flash's detail by id and opens it in ContentActivity, with the result
	 * delivered back to the hosting activity.
	 */
	class LoadFlashDetailTask extends AsyncTask<Object, Integer, Map>  {

		private String flashId;
		@Override
		protected Map doInBackground(Object... params) {

			Helpers.showProgress(context);
			
			// The only argument is the item's news flash id, converted with toString.
			flashId = params[0].toString();
			
			
			List<String> param = new ArrayList<String>();
			param.add(flashId);
			
			return (Map)NewFlashDetailLogic.getInstance().logic(FlashExtChildListView.this.getContext(), param);
		}
		
		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			
			Helpers.closeProgress(context);
			
			// On an empty response the progress indicator is closed but nothing is opened.
			if(result == null || result.size() == 0) {
				return;
			}
			
			
			Intent intent = new Intent(FlashExtChildListView.this.getContext(), ContentActivity.class);
			intent.putExtra("content", result.get("contents").toString());
			// Requires a flashPaperName entry in the cache; the result map must likewise contain
			// contents, title, image and date, since each is read with toString.
			String paperName = cacheManager.get("flashPaperName").toString();
			intent.putExtra("paperName", paperName);
			intent.putExtra("title", result.get("title").toString());
			intent.putExtra("imageUrl", result.get("image").toString());
			intent.putExtra("type", "news");
			// Stores the first 11 characters of the detail date globally before launching, so
			// shorter dates make substring throw; the context must be an Activity for the cast on
			// the next line.
			Global.volumePublishDate = result.get("date").toString().substring(0,11);
			((Activity) context).startActivityForResult(intent, WelcomeActivity.FromContentActivity);
		}
	}
	
}
