/*
 * Static helpers that read and write single settings in a SharedPreferences store supplied by the
 * caller. Each method first checks the store for null: a setter then does nothing, and a getter
 * returns the same default it would use for a missing key. Yes/no flags are kept as the strings
 * "yes" and "no" and turned into booleans only by the two boolean getters. Every write opens a
 * fresh editor and commits it right away.
 */
package com.belnetia.android.preferences;

import android.content.SharedPreferences;

import com.belnetia.common.utils.Helpers;

/**
 * 首选项
 */
public class Preferences {
	
	/**
	 * DEBUG标签
	 */
	private static final boolean DEBUG = true;
	
	/**
	 * LOG标签
	 */
	private static final String TAG = Preferences.class.getSimpleName();

	/**
	 * 用户ID
	 */
	public static final String PREFERENCE_ID = "id";
	
	/**
	 * 记住用户名称
	 */
	public static final String PREFERENCE_USER_NAME = "username";
	
	/**
	 * 记住用户密码
	 */
	public static final String PREFERENCE_USER_PASSWORD = "userpassword";
	
	/**
	 * 序列号
	 */
	public static final String PREFERENCE_SERIALID = "serialid";
	
	/**
	 * 是否接受使用条款
	 */
	public static final String PREFERENCE_ACCEPT   = "accept";
	
	/**
	 * 是否播放帮助
	 */
	public static final String PREFERENCE_HELP = "help";
	
	/**
	 * 最近使用地区
	 */
	public static final String PREFERENCE_REGIONSRC = "regionSrc";
	
	/**
	 * 是否点击过文章
	 */
	public static final String PREFERENCE_ARTICLE_CLICKED = "article_clicked";
	
	/**
	 * 保存接受使用条款状态
	 * 
	 * @param preferences SharedPreferences对象
	 * @param status 状态值，yes/no
	 */
	public static void setAcceptStatus(SharedPreferences preferences, String status) {
		// A null store makes the call a no-op, so the caller gets no sign that nothing was saved.
		if(null == preferences) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCE_ACCEPT, status);
		// commit writes to disk synchronously, so the value is stored by the time the method
		// returns.
		editor.commit();
	}
	
	/**
	 * 是否接受使用条款
	 * 
	 * @param preferences SharedPreferences对象
	 * @return true/false
	 */
	public static boolean getAcceptStatus(SharedPreferences preferences) {
		if(null == preferences) {
			return false;
		}
		// Only the exact string "yes" counts as accepted; a missing key, "no", "YES" or any other
		// text gives false.
		String status = preferences.getString(PREFERENCE_ACCEPT, "no");
		if("yes".equals(status)) {
			return true;
		} else {
			return false;
		} 
	}
	
	/**
	 * 保存接受播放帮助状态
	 * 
	 * @param preferences SharedPreferences对象
	 * @param status 状态值，yes/no
	 */
	public static void setHelpStatus(SharedPreferences preferences, String status) {
		if(null == preferences) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCE_HELP, status);
		editor.commit();
	}
	
	/**
	 * 是否接受播放帮助 
	 * 
	 * @param preferences SharedPreferences对象
	 * @return true/false
	 */
	public static boolean getHelpStatus(SharedPreferences preferences) {
		if(null == preferences) {
			return false;
		}
		// Same rule as getAcceptStatus: only the exact string "yes" returns true.
		String status = preferences.getString(PREFERENCE_HELP, "no");
		if("yes".equals(status)) {
			return true;
		} else {
			return false;
		} 
	}
	
	/**
	 * 设置序列号
	 * 
	 * @param preferences SharedPreferences对象
	 * @param serialId 序列号
	 */
	public static void setSerialId(SharedPreferences preferences, String serialId) {
		if(null == preferences) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		// Stored under the literal key "serial_id", and a null serial id is saved as an empty
		// string, so a later read returns "" instead of the default "0".
		editor.putString("serial_id" , serialId==null?"":serialId);
		editor.commit();
	}
	
	/**
	 * 获取serialid
	 * 
	 * @param preferences  SharedPreferences对象
	 * @return 序列号
	 */
	public static String getSerialId(SharedPreferences preferences) {
		if(null == preferences) {
			// "0" is the value reported both for a null store and for a serial id that was never
			// saved.
			return "0";
		}
		return preferences.getString("serial_id", "0");
	}
	
	/**
	 * 设置 PREFERENCE_REGIONSRC
	 * @param preferences  SharedPreferences对象
	 * @param regionSrc 区域文件地址
	 */
	public static void setRegionSrc(SharedPreferences preferences, String regionSrc){
		if(null == preferences) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		// Only the file name is kept: the string passed in is reduced by
		// Helpers.getFileNameFromUrl before saving.
		editor.putString(PREFERENCE_REGIONSRC , Helpers.getFileNameFromUrl(regionSrc));
		editor.commit();
	}
	
	/**
	 *获取regionSrc
	 * @param preferences SharedPreferences对象
	 * @return 区域文件名
	 */
	public static String getRegionSrc(SharedPreferences preferences) {
		if (null == preferences) {
			// An empty string means no region has been saved, matching what clearRegionSrc leaves
			// behind.
			return "";
		}
		return preferences.getString(PREFERENCE_REGIONSRC, "");
	}
	
	/**
	 * 清空 PREFERENCE_REGIONSRC
	 * @param preferences  SharedPreferences对象
	 */
	public static void clearRegionSrc(SharedPreferences preferences){
		if(null == preferences) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		// Removing the key, rather than writing an empty value, makes getRegionSrc fall back to
		// its "" default.
		editor.remove(PREFERENCE_REGIONSRC);
		editor.commit();
	}
	
	/**
	 * 设置文章是否点击过
	 * @param preferences SharedPreferences对象
	 * @param sure yes/no
	 */
	public static void setArticleClicked(SharedPreferences preferences, String sure){
		if(null == preferences) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		// The value is saved unchecked, so any text is kept and later returned by
		// getArticleClicked as it was given.
		editor.putString(PREFERENCE_ARTICLE_CLICKED ,sure);
		editor.commit();
	}
	
	/**
	 *获取文章点击情况
	 * @param preferences SharedPreferences对象
	 * @return yes/no
	 */
	public static String getArticleClicked(SharedPreferences preferences) {
		if (null == preferences) {
			return "no";
		}
		// Returns the stored text itself, not a boolean; callers compare it against "yes" or "no"
		// themselves.
		return preferences.getString(PREFERENCE_ARTICLE_CLICKED, "no");
	}
}
