/*
 * Defines the app's storage layout as path constants, each made by appending a subfolder to a
 * parent constant under a "belnetia" folder at the external storage root. Changing a parent
 * therefore moves every path nested below it. ROOT is read once, when the class loads.
 */
package com.belnetia.common;

import android.os.Environment;

public class FileDirProvider {

	/**
	 * root
	 */
	public static final String ROOT = Environment.getExternalStorageDirectory()+ "/" + "belnetia";
	
	/**
	 * cache
	 */
	public static final String CACHE = ROOT + "/.cache";
	
	/**
	 * paper logo picture cache
	 */
	public static final String PAPER_LOGO_CACHE = CACHE + "/paper_logo_cache";
	
	/**
	 * download cache
	 */
	public static final String DOWNLOAD = CACHE + "/.download";
	
	/**
	 * preview cache
	 */
	public static final String PREVIEW = CACHE + "/.preview";
	
	/**
	 * offline download
	 */
	public static final String OFFLINE_CENTER = ROOT + "/.offline";
	/**
	 * The staging and final folders for offline downloads both sit under OFFLINE_CENTER.
	 */
	public static final String DOWNLOAD_CENTER_TEMP = OFFLINE_CENTER + "/temp";
	public static final String DOWNLOAD_CENTER = OFFLINE_CENTER + "/download";
	
	/**
	 * user favourite
	 */
	public static final String FAVOURITE = ROOT + "/favourite";
	
	/**
	 * The hot region cache splits into the data and file subfolders that follow.
	 */
	public static final String HOT_REGION_CACHE = CACHE + "/hot_region_cache";
	
	public static final String HOT_REGION_DATA_CACHE = HOT_REGION_CACHE + "/datas";
	
	public static final String HOT_REGION_FILE_CACHE = HOT_REGION_CACHE + "/files";
	
	public static final String OFFLINE_CENTER_REGION_FILES = OFFLINE_CENTER + "/regionFiles";
	
	public static final String UPGRADE = ROOT + "/upgrade";
	
	/**
	 * ads logo picture cache
	 */
	public static final String ADS_LOGO_CACHE = CACHE + "/ads_logo_cache";
	
}
