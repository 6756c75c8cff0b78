/*
 * Builds the topic screen and fills it with a grid of topic tiles. loadComponents inflates the
 * layout, sets its top bar to 9% of screen height, keeps the content container in scrollParent,
 * caches the view and starts LoadAdsTask on the ad area. loadDatas then rebuilds the grid from the
 * current selection, so it must run after loadComponents has set scrollParent.
 */
package com.belnetia.android.views;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnetia.android.R;
import com.belnetia.android.adapters.TopicGridViewAdapter;
import com.belnetia.android.handler.db.TopicItemHandler;
import com.belnetia.android.service_aidl_beans.TopicItem;
import com.belnetia.android.tasks.newspaper.LoadAdsTask;
import com.belnetia.common.ZChat;
import com.belnetia.common.utils.GridViewHelper;
import com.belnetia.common.utils.Resolution;

import java.util.ArrayList;
import java.util.List;

public class ViewTopicLoader extends AbstractViewLoader {

	private static ViewTopicLoader instance = new ViewTopicLoader();
	private ViewGroup scrollParent;
	
	private ViewTopicLoader() {}
	
	public static ViewTopicLoader getInstance() {
	    return instance;
	}

	@Override
	public void loadComponents() {
		v = View.inflate(context, R.layout.menu_view_topic, null);
		((LinearLayout)v.findViewById(R.id.topic_top_bar)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(Resolution.getInstance().getScreenHeight() * .09)));
		scrollParent = (ViewGroup) v.findViewById(R.id.topic_content);
		parent.addView(v, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ZChat.getCache().put(key, v);
		Object params[] = {context, zchat, v.findViewById(R.id.top_ads)};
		new LoadAdsTask().execute(params);
	}

	@Override
	public void loadDatas(View v) {
		createScrollLayout(getSelectedDatas());
	}
	
	/**
	 * Needs at least 16 entries in zchat's topic list, since index 15 is read. The result is that
	 * list's first entry, then each checked item from the database, then the entry at index 15.
	 * With two checked items it holds four entries.
	 */
	public List<TopicItem> getSelectedDatas(){
		List<TopicItem> topicShowItems = new ArrayList<TopicItem>();
		//固定的首项
		topicShowItems.add(zchat.getTopicItems().get(0));
		//用户勾选的项
		List<TopicItem> selectedItems = TopicItemHandler.getInstance().queryAllCheckedItems();
		for (int i = 0; i < selectedItems.size(); i++) {
			TopicItem topicItem = selectedItems.get(i);
			// Checked items get their drawable by matching image names against zchat's list, so a
			// name with no match leaves item_img null.
			topicItem.item_img = getTopicImageDrawable(topicItem.item_img_name);
			topicShowItems.add(topicItem);
		}
		//固定的末项
		topicShowItems.add(zchat.getTopicItems().get(15));
		return topicShowItems;
	}
	
	public void createScrollLayout(List<TopicItem> topicItems){
		// Old tiles are cleared first, so repeated calls replace the grid instead of adding to it.
		// The shared GridViewHelper is set to 3 columns, 2 rows and screen 0 on every call, before
		// it builds the grid.
		scrollParent.removeAllViews();
		GridViewHelper gridViewHelper = GridViewHelper.getInstance();
		gridViewHelper.setColumns(3);
		gridViewHelper.setRows(2);
		gridViewHelper.setWhichScreen(0);
		gridViewHelper.createGridView(context, scrollParent, topicItems, TopicGridViewAdapter.class);
	}
	
	private Drawable getTopicImageDrawable(String itemImgName){
		Drawable imgDrawable = null;
		// Linear search that returns the first matching item's drawable, or null if no name
		// matches.
		for (int i = 0; i < zchat.getTopicItems().size(); i++){
			if (zchat.getTopicItems().get(i).item_img_name.equals(itemImgName)){
				imgDrawable = zchat.getTopicItems().get(i).item_img;
				break;
			}
		}
		return imgDrawable;
	}
	

}
