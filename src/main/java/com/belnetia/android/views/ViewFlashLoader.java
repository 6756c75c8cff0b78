package com.belnetia.android.views;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnetia.android.R;
import com.belnetia.android.service_aidl_beans.Topic;
import com.belnetia.android.widget.FlashExtChildListView;
import com.belnetia.common.ZChat;
import com.belnetia.common.utils.Resolution;

import java.util.List;
import java.util.Map;

/**
 * 本报快讯页: 顶栏 (返回按钮, 报纸名称) 和快讯列表.
 * PaperFlashTask 先把 "flashPaperId", "flashPaperName" 和 "flashes" (NewFlashLogic 返回的Map, 列表在
 * "items" 键下, 请求失败时为null) 放入缓存, 再把本页装入 "container".
 * The page is built once and cached under its key; every load rebuilds the list from the cache.
 */
public class ViewFlashLoader extends AbstractViewLoader {

	private static ViewFlashLoader instance = new ViewFlashLoader();
	private ScrollView flashScrollView;
	private TextView flashPaperName;

	private ViewFlashLoader() {}

	public static ViewFlashLoader getInstance() {
		return instance;
	}

	@Override
	public void loadComponents() {
		v = View.inflate(context, R.layout.paper_flash, null);
		// The top bar is 9.3% of the screen height, as on the topic page.
		((RelativeLayout) v.findViewById(R.id.flashTopLayout)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (Resolution.getInstance().getScreenHeight() * 0.093)));
		flashPaperName = (TextView) v.findViewById(R.id.flashPaperName);
		flashScrollView = (ScrollView) v.findViewById(R.id.flashScrollView);

		Button backBtn = (Button) v.findViewById(R.id.flashBackbtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Like the topic page's back button: the list is emptied, the container's first
				// child (the welcome layout with the topic grid) shows again and this page hides.
				// The page stays in the container and in the cache for the next load.
				flashScrollView.removeAllViews();
				parent.getChildAt(0).setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
			}
		});

		parent.addView(v, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ZChat.getCache().put(key, v);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadDatas(View v) {
		Object paperId = ZChat.getCache().get("flashPaperId");
		Object paperName = ZChat.getCache().get("flashPaperName");
		Map<String, Object> flashes = (Map<String, Object>) ZChat.getCache().get("flashes");

		flashPaperName.setText(paperName == null ? "" : paperName.toString());

		List<Topic.Item> items = null;
		if (flashes != null) {
			items = (List<Topic.Item>) flashes.get("items");
		}
		// A null or empty list leaves the page blank, without the "加载更多..." row.
		flashScrollView.removeAllViews();
		FlashExtChildListView listView = new FlashExtChildListView(context,
				paperId == null ? null : paperId.toString(), items);
		flashScrollView.addView(listView, new ScrollView.LayoutParams(
				ScrollView.LayoutParams.FILL_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
		flashScrollView.scrollTo(0, 0);
	}

}
