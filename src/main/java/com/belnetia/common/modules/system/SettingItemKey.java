package com.belnetia.common.modules.system;

/**
 * 设置项的所有键值
 * 
 * @see SettingItem
 */
public enum SettingItemKey {
	// 缓存
	cache,

	// 缓存周期
	cache_time,

	// 接收推送
	recv_push,

	// 显示图片
	show_pic,

	// 主题
	theme,

	// 字体大小
	font;

	public static String enumToString(SettingItemKey key) {
		return key.toString();
	}
}
