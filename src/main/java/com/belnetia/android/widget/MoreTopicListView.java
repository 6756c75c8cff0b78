/*
 * Builds a vertical list of selectable topic rows and reports taps to a delegate. The data-source
 * constructor runs init, which skips two fixed topic names, inflates a row layout per remaining
 * topic, sizes it from the screen height and shows a check mark when the stored item_checked value
 * is 1. Each row carries its TopicItem as tag, so the delegate's onItemClick can read which topic
 * was tapped from the row it receives.
 */
package com.belnetia.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.android.R;
import com.belnetia.android.handler.db.TopicItemHandler;
import com.belnetia.android.service_aidl_beans.TopicItem;
import com.belnetia.common.utils.Resolution;

import java.util.List;

public class MoreTopicListView extends LinearLayout {
	
	private List<TopicItem> datasource;
	private Context context;

	/**
	 * Inflation constructor: datasource stays unset and no rows are built.
	 */
	public MoreTopicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoreTopicListView(Context context,List<TopicItem> datasource) {
		super(context);
		this.context = context;
		this.datasource = datasource;
		init();
	}

	private void init() {
		if(datasource == null || datasource.size() == 0) {
			return;
		}
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		
		for(int i = 0;i < datasource.size();i++){
			
			TopicItem topicItem = datasource.get(i);
			Drawable img= topicItem.item_img;
			String name = topicItem.item_name;
			if("本报快讯".equals(name) || "添加更多".equals(name)){
				continue;
			}
			// Checked state comes from a TopicItemHandler query for this item, not from the item
			// passed in.
			int checked = TopicItemHandler.getInstance().query(topicItem).item_checked;
			final RelativeLayout itemLayoutParent = (RelativeLayout)View.inflate(context,R.layout.more_topic_view_item,null);
			//设置高度
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(Resolution.getInstance().getScreenHeight()*0.18));
			// Row height is 18% of screen height, truncated to int; on a 1280-pixel-high screen
			// that is 230 pixels, and the image set below is 192 pixels square.
			itemLayoutParent.setLayoutParams(layoutParams);
			//设置第一个子元素layout的布局
			ImageView item_img = (ImageView)itemLayoutParent.findViewById(R.id.more_topic_item_img);
			RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(
					(int)(Resolution.getInstance().getScreenHeight()*0.15),
					(int)(Resolution.getInstance().getScreenHeight()*0.15));
			imgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imgLayoutParams.leftMargin = 10;
			item_img.setLayoutParams(imgLayoutParams);
			
			TextView item_name = (TextView)itemLayoutParent.findViewById(R.id.more_topic_item_name);
			
			//显示图片
			item_img.setImageDrawable(img);
			item_name.setText(name);
			ImageView moreTopicItemSure = (ImageView)itemLayoutParent.findViewById(R.id.more_topic_item_sure);
			// Otherwise the check mark keeps the visibility given in the layout file.
			if(checked == 1){
				moreTopicItemSure.setVisibility(View.VISIBLE);
			}
			itemLayoutParent.setTag(topicItem);
			
			itemLayoutParent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delegate must be set before the first tap, since it is called without a
					// null check.
					mMoreTopicListViewDelegate.onItemClick(itemLayoutParent);
				}
			});
			
			itemLayoutParent.setBackgroundResource(R.drawable.product_item_selector);
			
			addView(itemLayoutParent);
		}
		
		return;
	}
	
	public interface MoreTopicListViewDelegate {
        void onItemClick(RelativeLayout itemLayout);
    }
	
	private MoreTopicListViewDelegate mMoreTopicListViewDelegate;

	public void setMoreTopicListViewDelegate(
			MoreTopicListViewDelegate mMoreTopicListViewDelegate) {
		this.mMoreTopicListViewDelegate = mMoreTopicListViewDelegate;
	}
}
