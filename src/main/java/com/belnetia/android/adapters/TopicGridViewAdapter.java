/*
 * Binds TopicItem entries into grid cells of a given layout. Each cell shows the item's image at
 * the inherited item size, with its name below. The cell's TopicItemHolder also handles clicks
 * through BaseHoloer and picks its action from the label text that getView last set. It can open
 * the topic-adding activity for a result, start a paper task for a paper loaded from the newspaper
 * module, or start a topic task for any other label.
 */
package com.belnetia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.android.MoreTopicActivity;
import com.belnetia.android.R;
import com.belnetia.android.WelcomeActivity;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.service_aidl_beans.TopicItem;
import com.belnetia.android.tasks.newspaperexpress.PaperFlashTask;
import com.belnetia.android.tasks.newspaperexpress.TopicTask;
import com.belnetia.common.ZChat;
import com.belnetia.common.modules.newspaper.NewsPaperModule;
import com.belnetia.common.utils.Helpers;

import java.util.Map;

/**
 * datas, itemWidth and itemHeight are inherited from MyBaseAdapter; datas must hold TopicItem
 * objects.
 */
public class TopicGridViewAdapter extends MyBaseAdapter {
	
	private Context context;
	private int layoutResId;
	/**
	 * Holds the holder of the cell bound last; each getView replaces it.
	 */
	private TopicItemHolder viewHolder;
	
	public TopicGridViewAdapter(Context context, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Sizes are fixed only when a cell is created, so itemWidth and itemHeight must be set
			// before the grid first draws. Recycled cells keep their first size.
			convertView = LayoutInflater.from(context).inflate(layoutResId,null);
			viewHolder = new TopicItemHolder();
			viewHolder.itemImg = (ImageView) convertView.findViewById(R.id.item_img);
			viewHolder.itemImg.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
			viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			// The label height is 23% of itemHeight, so 200 px gives 46 px.
			viewHolder.itemName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(itemHeight *0.23)));
			convertView.setTag(viewHolder);			
		} else {
			viewHolder = (TopicItemHolder) convertView.getTag();
		}
		final TopicItem topicItem = (TopicItem)getItem(position);
		viewHolder.itemImg.setImageDrawable(topicItem.item_img);
		viewHolder.itemName.setText(topicItem.item_name);
		return convertView;
	}
	
	/**
	 * A holder belongs to one cell, so after recycling its click follows whichever item was bound
	 * to that cell last.
	 */
	public class TopicItemHolder implements BaseHoloer {
		public ImageView itemImg;
		public TextView itemName;
		
		@Override
		public void onItemClick() {
			// Dispatches on the label text shown in the cell. The context must be an Activity for
			// the cast.
			if("添加更多".equals(this.itemName.getText())){
				Intent intent = new Intent(context, MoreTopicActivity.class);
				((Activity)context).startActivityForResult(intent, WelcomeActivity.FromTopicActivity);
			} else if ("本报快讯".equals(this.itemName.getText())) {
				Helpers.showProgress(context);
				NewsPaperModule newsPaperModule = (NewsPaperModule)LauncherApplication.zchat.getModuleManager().getModule(NewsPaperModule.class);
				// The paper id and name handed to PaperFlashTask come from the Paper stored under
				// "product" in this result.
				Map<String, Object> result = newsPaperModule.loadPaper(context, "zjkwb");
				// PaperFlashTask starts only when loadPaper returns a non-empty map, else the
				// progress is closed. Its fourth argument slot is left null.
				if(null != result && 0 != result.size()){
			    	Paper paper = (Paper)result.get("product");
					Object[] objs = new Object[4];
					objs[0] = context;
					objs[1] = paper.id;
					objs[2] = paper.name;
					new PaperFlashTask().execute(objs);
				} else {
					Helpers.closeProgress(context);
				}
			} else {
				Helpers.showProgress(context);
				// The task receives the label with a fixed prefix, then the context, then the
				// shared ZChat cache, in that order.
				Object[] objs = new Object[3];
				objs[0] = "张家口"+this.itemName.getText();
				objs[1] = context;
				objs[2] = ZChat.getCache();
				new TopicTask().execute(objs);
			}
		}
	}
	
}
