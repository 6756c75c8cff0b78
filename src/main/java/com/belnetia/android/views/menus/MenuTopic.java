package com.belnetia.android.views.menus;

import android.content.Context;
import android.view.ViewGroup;

import com.belnetia.android.views.ViewKeys;
import com.belnetia.android.views.ViewTopicLoader;
import com.belnetia.common.ZChat;

/**
 * Menu entry that opens the topic view.
 */
public class MenuTopic extends MenuItem{

	public MenuTopic(Context context, int bgResid, int imgResid1,
			int imgResid2, int textResid, int textColor1, int textColor2) {
		super(context, bgResid, imgResid1, imgResid2, textResid, textColor1, textColor2);
	}

	@Override
	public void onClick() {
		// Loads into the "paperFrame" group taken from the ZChat cache, so that entry must already
		// be stored before any click.
		ViewTopicLoader.getInstance().startLoader(context, (ViewGroup)ZChat.getCache().get("paperFrame"), ViewKeys.MENU_VIEW_TOPIC, zchat);
	}

}
