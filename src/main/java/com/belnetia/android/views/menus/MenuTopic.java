/*
 * Menu entry whose click opens the topic view through ViewTopicLoader's singleton. It uses the
 * ViewGroup cached under "paperFrame" as the parent and MENU_VIEW_TOPIC as the key. The
 * constructor only forwards its resources to MenuItem.
 */
package com.belnetia.android.views.menus;

import android.content.Context;
import android.view.ViewGroup;

import com.belnetia.android.views.ViewKeys;
import com.belnetia.android.views.ViewTopicLoader;
import com.belnetia.common.ZChat;

public class MenuTopic extends MenuItem{

	public MenuTopic(Context context, int bgResid, int normalImgResid,
			int activeImgResid, int textResid, int normalTextColor, int activeTextColor) {
		super(context, bgResid, normalImgResid, activeImgResid, textResid, normalTextColor, activeTextColor);
	}

	@Override
	public void onClick() {
		ViewTopicLoader.getInstance().startLoader(context, (ViewGroup)ZChat.getCache().get("paperFrame"), ViewKeys.MENU_VIEW_TOPIC, zchat);
	}

}
