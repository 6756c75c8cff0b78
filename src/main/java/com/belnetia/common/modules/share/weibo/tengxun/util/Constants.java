/*
 * Holds a single public string constant, the tag "QQWeiBo", for this package.
 */
package com.belnetia.common.modules.share.weibo.tengxun.util;

public class Constants {
	public static final String TAG = "QQWeiBo";
}
