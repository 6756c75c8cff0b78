/*
 * Shows the user's topic items in a scroll view and lets each tap toggle its check mark. The
 * toggle is stored in the item's item_checked field (1 checked, 0 not) and written through
 * TopicItemHandler on a new thread each time. The back button and the hardware back key both
 * finish with RESULT_OK and an empty intent.
 */
package com.belnetia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belnetia.android.app.BaseActivity;
import com.belnetia.android.handler.db.TopicItemHandler;
import com.belnetia.android.service_aidl_beans.TopicItem;
import com.belnetia.android.widget.MoreTopicListView;
import com.belnetia.common.utils.Resolution;

public class MoreTopicActivity extends BaseActivity
{
	private RelativeLayout moreTopicTop;
	private ImageButton back;
	private ScrollView moreTopicScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.more_topic_view);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initComponents()
	{
		moreTopicTop = (RelativeLayout) findViewById(R.id.more_topic_top);
		// The header bar is 9% of the screen height from Resolution; on an 800-pixel-high screen
		// it is 72 pixels.
		moreTopicTop.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (Resolution.getInstance()
						.getScreenHeight() * 0.09)));
		back = (ImageButton) findViewById(R.id.more_topic_back);
		moreTopicScroll = (ScrollView) findViewById(R.id.more_topic_scroll);
	}

	@Override
	protected void initDatas()
	{
		MoreTopicListView moreTopicListView = new MoreTopicListView(context,
				zchat.getTopicItems());
		MoreTopicListView.MoreTopicListViewDelegate delegate = new MoreTopicListView.MoreTopicListViewDelegate()
		{

			@Override
			public void onItemClick(RelativeLayout parent)
			{
				final TopicItem topicItem = (TopicItem) parent.getTag();
				ImageView moreTopicItemSure = (ImageView) parent
						.findViewById(R.id.more_topic_item_sure);
				// The visible check mark is the current state: a shown mark is cleared and
				// item_checked set to 0, a hidden one shown and set to 1.
				if (moreTopicItemSure.isShown())
				{
					moreTopicItemSure.setVisibility(View.GONE);
					topicItem.item_checked = 0;

					// Each tap starts its own thread to write the item, so the database update
					// stays off the UI thread.
					new Thread()
					{
						@Override
						public void run()
						{
							TopicItemHandler.getInstance().update(topicItem);
						}
					}.start();

				} else
				{
					moreTopicItemSure.setVisibility(View.VISIBLE);
					topicItem.item_checked = 1;

					new Thread()
					{
						@Override
						public void run()
						{
							TopicItemHandler.getInstance().update(topicItem);
						}
					}.start();
				}

			}
		};
		moreTopicListView.setMoreTopicListViewDelegate(delegate);
		moreTopicScroll.addView(moreTopicListView);
	}

	@Override
	protected void setComponentListeners()
	{
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent backIntent = new Intent();
				setResult(RESULT_OK, backIntent);
				MoreTopicActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the back key is handled here; it returns the same result as the back button, and
		// other keys go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent backIntent = new Intent();
			setResult(RESULT_OK, backIntent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}

}
