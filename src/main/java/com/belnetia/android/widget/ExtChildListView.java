/*
 * Shows one paper's volumes as selectable rows and records the picks in two static lists shared
 * with other screens. Volumes already in the cached "downloads" list are drawn gray and ignore
 * clicks. Other rows switch between black and blue on each click, adding or removing a
 * paperId/volumelId/volumelName map in collect and the row's TextView in downloadVolumelCache.
 * DownloadExtListView removes entries from collect by building an equal map.
 */
package com.belnetia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.android.R;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.handler.db.PaperHandler;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.utils.Resolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtChildListView extends LinearLayout {
	
	private Cache cacheManager = LauncherApplication.zchat.getCache();

	/**
	 * Static, so selections outlive this view until they are removed. Entries are found by HashMap
	 * equality, so the three keys and their string values must match those built in
	 * DownloadExtListView.
	 */
	public static List<Map<String,String>> collect = new ArrayList<Map<String,String>>();
	/**
	 * Kept in step with collect, because each click adds or removes one entry in both lists.
	 */
	public static List<TextView> downloadVolumelCache = new ArrayList<TextView>();

	private List<Volumel> dataSource;
	private ExtChildListViewDelegate delegate;
	private String paperId;

	public interface ExtChildListViewDelegate {
		public void onItemClick(String paperName, String volumelId);
	}
	
	public ExtChildListViewDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(ExtChildListViewDelegate delegate) {
		this.delegate = delegate;
	}

	public ExtChildListView(Context context) {
		super(context);
	}

	/**
	 * paperId must be a decimal integer string, because init parses it once per volume.
	 */
	public ExtChildListView(Context context, String paperId, List<Volumel> dataSource) {
		super(context);
		this.paperId = paperId;
		this.dataSource = dataSource;
		init();
	}

	enum CheckStatus {
		unavaliable,unchecked,checked
	}
	
	private void init() {
		if (dataSource == null || dataSource.size() == 0)
			return;

		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);

		// A null list means nothing is downloaded yet, so every volume starts selectable.
		List<Download> downloads = (List<Download>) cacheManager.get("downloads");

		for (int i = 0; i < dataSource.size(); i++) {
			final Volumel item = dataSource.get(i);
			CheckStatus cs = initCheckStatus(downloads, Integer.parseInt(this.paperId), item.getId());
			
			final LinearLayout l = new LinearLayout(getContext());
			l.setGravity(Gravity.CENTER);
			l.setOrientation(LinearLayout.VERTICAL);

			final TextView t = new TextView(getContext()); 
			t.setGravity(Gravity.LEFT);
			t.setTag(t.getId());
			t.setTextSize(20.0f);
			t.getPaint().setFakeBoldText(true);
			
			if (cs == CheckStatus.unavaliable) {
			    t.setTextColor(Color.GRAY);
	        } else {
	            t.setTextColor(Color.BLACK);
	        }

			t.setText(item.getName());
			t.setPadding(20, 20, 0, 20);
			l.addView(t, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			l.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//items already in the download list can not be selected.
					if (t.getPaint().getColor() != Color.GRAY) {
						Map<String,String> map = new HashMap<String, String>();
						
						map.put("paperId", paperId);
						map.put("volumelId", item.getId() + "");
						map.put("volumelName", item.getName());
						
						// A second click on a selected row builds an equal map, so the selection
						// is undone and the text turns black again.
						if (collect.contains(map)) {
							t.setTextColor(Color.BLACK);
							collect.remove(map);
							downloadVolumelCache.remove(t);
						} else {
							Paper paperInstance = new Paper();
							paperInstance.setId(Integer.parseInt(paperId));
							PaperHandler.getInstance().query(paperInstance);

							// Blue marks a selected row, and it is still clickable because only
							// gray rows are ignored.
							t.setTextColor(Color.BLUE);
							
							collect.add(map);
							downloadVolumelCache.add(t);
						}
					}
				}
			});

			l.setBackgroundResource(R.drawable.download_item_selector);
			addView(l, LayoutParams.FILL_PARENT, (int)(Resolution.getInstance().getScreenHeight() * 0.11));
		}
	}

	/**
	 * Scans the cached downloads and returns unavaliable on the first match of both ids.
	 * Otherwise, including when the list is null, it returns unchecked.
	 */
	private CheckStatus initCheckStatus(List<Download> downloads, int paperId, int volumelId) {
		if (downloads != null) {
			for (Download d: downloads) {
				if (d.getPaperId() == paperId && d.getVolumelId() == volumelId) {
					return CheckStatus.unavaliable;
				}
			}
		}

		return CheckStatus.unchecked;
	}
}
