/*
 * Builds the settings screen, a list of four labelled rows, each with an arrow icon. A click hands
 * the row's index to MenuFactory.menuAction as the action code. Rows 0 and 3 also pass the
 * moreParent and moreView layouts, and rows 1 and 2 pass null for both. The loader is a singleton,
 * so its items array and the static click flag last as long as the class is loaded.
 */
package com.belnetia.android.views;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.belnetia.android.R;
import com.belnetia.common.ZChat;
import com.belnetia.common.modules.system.MenuFactory;
import com.belnetia.common.utils.Resolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewSettingLoader extends AbstractViewLoader {
	
	/**
	 * Starts at 0 and is set to 1 just before the update-check action, row 2, is requested.
	 * Nothing in this class sets it back to 0.
	 */
	public static int DETECT_CLICK_ACTION = 0;
	
	private static ViewSettingLoader instance = new ViewSettingLoader();
	/**
	 * Row labels. Their order fixes the positions that the click switch below matches, so
	 * reordering them means changing the cases too.
	 */
	private String[] items = {"企业用户","清理缓存","检查更新","关于"};
	private ViewSettingLoader() {}
	
	public static ViewSettingLoader getInstance() {
	    return instance;
	}

	@Override
	public void loadComponents() {
		v = View.inflate(context, R.layout.menu_view_setting, null);
		final LinearLayout moreParent = (LinearLayout) v.findViewById(R.id.moreParent_layout);
		final LinearLayout moreView = (LinearLayout) v.findViewById(R.id.more_layout);
		RelativeLayout top_bar = (RelativeLayout) v.findViewById(R.id.more_top);
		top_bar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int)(Resolution.getInstance().getScreenHeight()*.09)));
		
		final ListView moreListView = (ListView) v.findViewById(R.id.more_lv);
		// A transparent cache color hint keeps the list background from turning solid while
		// scrolling.
		moreListView.setCacheColorHint(Color.TRANSPARENT);
		List<Map<String, Object>> adapterDatas = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < items.length; i++){
			// Each row map keeps the label under "name" and the arrow drawable's resource id under
			// "desc". The adapter binds those two keys to R.id.name and R.id.desc in the same
			// order.
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("name", items[i]);
			item.put("desc", R.drawable.arrow);
			adapterDatas.add(item);
		}
		SimpleAdapter listAdapter = new SimpleAdapter(context,
				adapterDatas, 
				R.layout.more_list_item, 
				new String[] { "name", "desc" }, 
				new int[] { R.id.name, R.id.desc });
		moreListView.setAdapter(listAdapter);
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked row position equals its index in items.
				switch(position){
				case 0://企业用户
					MenuFactory.getInstance().menuAction(context, moreParent, moreView, 0);
					break;
				case 1://清理缓存
					MenuFactory.getInstance().menuAction(context, null, null, 1);
					break;
				case 2://检查更新
					DETECT_CLICK_ACTION = 1;
					MenuFactory.getInstance().menuAction(context, null, null, 2);
					break;
				case 3://关于
					MenuFactory.getInstance().menuAction(context, moreParent, moreView, 3);
					break;
				}
			}});
		parent.addView(v);
		ZChat.getCache().put(key, v);
	}
	
	

	@Override
	public void loadDatas(View v) {
		
	}

}
