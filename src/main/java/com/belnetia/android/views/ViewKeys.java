/*
 * String keys for the menu views; each menu item passes one to its loader's startLoader call, and
 * loaders cache their inflated view under the key they hold.
 */
package com.belnetia.android.views;

public interface ViewKeys {
	String MENU_VIEW_NEWSPAPER = "menu_view_newspaper";
	String MENU_VIEW_NEWSFLASH = "menu_view_newsflash";
	String MENU_VIEW_TOPIC     = "menu_view_topic";
	String MENU_VIEW_COLLECTION = "menu_view_collection";
	String MENU_VIEW_DOWNLOAD = "menu_view_download";
	String MENU_VIEW_SETTING = "menu_view_setting";
	
	String favourite = "favourite";
}
