/*
 * Horizontal bottom bar with five menu items: topic, newspaper, download, collection and setting.
 * A click resets every item to its normal look, marks the clicked one active and then calls its
 * onClick, so only one item appears selected at a time. Each item is built with the same active
 * background, its own normal and active icons, a label string, and shared normal and active text
 * colours.
 */
package com.belnetia.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belnetia.android.R;
import com.belnetia.android.views.menus.MenuCollection;
import com.belnetia.android.views.menus.MenuDownload;
import com.belnetia.android.views.menus.MenuItem;
import com.belnetia.android.views.menus.MenuNewsPaper;
import com.belnetia.android.views.menus.MenuSetting;
import com.belnetia.android.views.menus.MenuTopic;

/**
 * 底部菜单栏：专题、报纸、下载、收藏、设置。点击的项变为选中状态并打开它的视图。
 */
public class MenuBottom extends LinearLayout {

	private MenuItem[] items;

	public MenuBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		// Normal text is dark red rgb(166, 2, 2) and active text is white, shared by all five
		// items.
		int normal = Color.rgb(166, 2, 2);
		int active = Color.WHITE;
		items = new MenuItem[] {
				new MenuTopic(context, R.drawable.bg_menu_active, R.drawable.menu_topic_normal,
						R.drawable.menu_topic_active, R.string.menu_topic, normal, active),
				new MenuNewsPaper(context, R.drawable.bg_menu_active,
						R.drawable.menu_newspaper_normal, R.drawable.menu_newspaper_active,
						R.string.menu_newspaper, normal, active),
				new MenuDownload(context, R.drawable.bg_menu_active,
						R.drawable.menu_download_normal, R.drawable.menu_download_active,
						R.string.menu_download, normal, active),
				new MenuCollection(context, R.drawable.bg_menu_active,
						R.drawable.menu_collection_normal, R.drawable.menu_collection_active,
						R.string.menu_collection, normal, active),
				new MenuSetting(context, R.drawable.bg_menu_active, R.drawable.menu_setting_normal,
						R.drawable.menu_setting_active, R.string.menu_setting, normal, active) };
		for (final MenuItem item : items) {
			// Width 0 with weight 1 splits the bar evenly, so each of the five items takes a fifth
			// of it.
			addView(item, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1));
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Every item, the clicked one included, is reset first, so the clicked item
					// ends up as the only active one.
					for (MenuItem other : items) {
						other.toNormal();
					}
					item.toActive();
					// The look is updated before the item's own action runs.
					item.onClick();
				}
			});
		}
		// The welcome screen opens on the topic view.
		items[0].toActive();
	}
}
