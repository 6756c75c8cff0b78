/*
 * Holds app-wide mutable state in static fields: current plate, volume, article and product
 * selections, a resume-download URL, customer login values, keys for passing data between
 * fragments, and an ad toggle. The fields have no synchronization, so readers see whatever was
 * last written.
 */
package com.belnetia.common.utils;

public class Global {
	public static int plateId = 0;// 板块id
	public static String plateName;// 板块名字
	public static int volumeId = 0;// 期号
	public static String volumeName;
	public static String volumePublishDate; // 刊期发表日期
	public static String articleId;// 文章id
	public static String articleName;// 文章名字
	public static int helpCount = 0;

	public static String productName; // 产品名称
	public static int productId = 0; // 产品id

	public static String OFFLINE_LOAD_URL; // 断点续传的下载URL

	public static String WENDAO_CUSTOMER_USERNAME;
	public static String WENDAO_CUSTOMER_IP;
	public static String WENDAO_CUSTOMER_PASSWORD;
	public static String WENDAO_CUSTOMER_SUC;
	public static String WENDAO_CUSTOMER_STATUS;// 登录状态
	
	
	// ===========================fragment 交换数据===========================
	public static String KEY_CONTAINER = "container"; // container
	/**
	 * These keys are not final, so any code can reassign them.
	 */
	public static String KEY_PAPER_DATAS = "PaperDatas"; // 报纸数据的key
	public static String KEY_ADS_DATAS = "AdsDatas"; // 广告数据的key
	
	// =================================广告相关参数==========================================
	public static boolean show = true; // 广告的上下切换跳转
}
