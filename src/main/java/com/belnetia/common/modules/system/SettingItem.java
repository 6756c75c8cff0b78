/*
 * Builds a map once, at class load, from each SettingItemKey name to its default value, with every
 * value stored as a string.
 */
package com.belnetia.common.modules.system;

import java.util.HashMap;

/**
 * 用户所有设置项的默认值，默认值均采用字符串
 */
public class SettingItem {
	private static HashMap<String, String> items = new HashMap<String, String>();

	static {
		// 默认开启缓存
		items.put(SettingItemKey.enumToString(SettingItemKey.cache), "1");
		// 默认缓存周期为7
		items.put(SettingItemKey.enumToString(SettingItemKey.cache_time), "7");
		// 默认接收推送
		items.put(SettingItemKey.enumToString(SettingItemKey.recv_push), "1");
		// 默认显示图片
		items.put(SettingItemKey.enumToString(SettingItemKey.show_pic), "1");
		// 默认主题
		items.put(SettingItemKey.enumToString(SettingItemKey.theme), "def");
		// 字体默认
		items.put(SettingItemKey.enumToString(SettingItemKey.font), "middle");
	}

	private SettingItem() {

	}

	/**
	 * 返回所有设置条目默认值的字典
	 * 
	 * @return
	 */
	public static HashMap<String, String> defaultItems() {
		// Returns the shared static map itself, so a change made through the result is seen by
		// every later caller, DefaultSettings included.
		return items;
	}

}
