/*
 * Holds server-relative request paths in which each '#' marks a slot to fill. A subclass instance
 * inherits combinaURL, which splits a path at the '#' marks and appends list parameters by
 * position, so the list must follow the order of the marks. The paths carry no scheme or host.
 * Fields that are not final can be reassigned at runtime.
 */
package com.belnetia.common;

/**
 * Example: combinaURL(SEARCH_ENGINE, [news, flood, 0, 20]) splits the path into four pieces and
 * appends one parameter after each, giving
 * ...toSearch.action?group=news&key=flood&start=0&length=20. Extra parameters are ignored, and a
 * missing one leaves its key with an empty value. LOAD_HOME takes five: the serial id, then four
 * product codes under the repeated productCode key.
 */
public class RequestURLProvider extends URLProvider {

	/**
	 * 第二环用户鉴权
	 */
	public static String USER_AUTH = "/wendao/pay/userLogin.action?name=#&passWord=#&productId=#&volumeId=#";

	/**
	 * 第二环用户从支付注册
	 */
	public static String USER_REGISTER = "/wendao/pay/userRegister.action?name=#&passWord=#";

	/**
	 * 第一环用户登陆接口
	 */
	public static String USER_LOGIN = "/wendao/member/loginAction.action?userName=#&userPwd=#";

	/**
	 * 客户鉴权 用于第一环预览 预览的时候用来主动检测是否有预览权限
	 */
	public static final String CUSTOMER_AUTH_URL = "/wendao/nav/previewAction.action?userName=#&password=#";

	/**
	 * 支付回调URL
	 */
	public static String PAY_CALLBACK = "/wendao/pay/savePaymentData.action";

	/**
	 * load home whith service
	 */
	public static final String LOAD_HOME = "/wendao/nav/loadCustomProList.action?terminalInfo=@android&serialId=#&productCode=#&productCode=#&productCode=#&productCode=#";

	/**
	 * bannerAds
	 */
	public static final String ADS_URL = "/wendao/manage/queryAds4CustomPhoneAction.action?productCode=zjkrb&productCode=zjkwb&productCode=xqbzk";

	/**
	 * second home city
	 */
	public static final String LOAD_SECOND_HOME = "/wendao/nav/loadSecondHomeAction.action?productId=#&isNew=1";

	/**
	 * plates
	 */
	public static final String LOAD_PAPER = "/wendao/custombuilt/queryProductByProductCodeAction.action?productCode=#";

	/**
	 * search entire paper
	 */
	public static final String SEARCH_ENGINE = "/wendao/nav/toSearch.action?group=#&key=#&start=#&length=#";

	/**
	 * share url
	 */
	public static String New_SHARE_URL = "/wendao/web/queryProductByIdAction.action?productId=#&vid=#&plateId=#";

	/**
	 * service system pushing
	 */
	public static final String SYSTEM_PUSH = "/wendao/notice/getProductsChangeDetail.action?deviceId=#";

	/**
	 * search regions
	 */
	public static final String SEARCH_REGION = "/wendao/nav/searchRegionAction.action?regionId=#";

	/**
	 * search perview regions
	 */
	public static final String PREVIEW_SEARCH_REGION = "/wendao/nav/searchPreviewRegionAction.action?regionId=#";

	/**
	 * search plates
	 */
	public static final String SEARCH_PLATE = "/wendao/nav/searchPlateAction.action?productId=#&volumelId=#";

	/**
	 * article detail
	 */
	public static final String ARTICLE_DETAIL = "/wendao/nav/getArticleContentAction.action?articleId=#";


	/**
	 * feed back
	 */
	public static final String FEED_BACK = "/wendao/nav/feedbackAction.action";

	/**
	 * new flash list
	 */
	public static String NEW_FLASH = "/wendao/newsFlashClient/getNewsFlash.action?productId=#&topicId=#&start=#&length=#";

	/**
	 * new flash article
	 */
	public static String NEW_FLASH_DETAIL = "/wendao/newsFlashClient/getNewsFlashById.action?newsFlashId=#";

	/**
	 * Holds the same path as NEW_FLASH_DETAIL, but it is final, so unlike that field it cannot be
	 * reassigned.
	 */
	public static final String FLASH_DETAIL = "/wendao/newsFlashClient/getNewsFlashById.action?newsFlashId=#";
	
	/**
	 * share plate
	 */
	public static final String SHARE_URL = "/wendao/viewPlate.action?id=#-#";
	
	/**
	 * hot keys
	 */
	public static final String HOT_URL = "/wendao/manage/getHotkeys.action";
	
	/**
	 * upload action data
	 */
	public static final String UPLOAD_ACTION_DATA = "/wendao/nav/uploadDeviceActionDataAction.action";
	
	/**
	 * obtain version
	 */
	public static final String OBTAIN_VERSION_URL = "/version/updateVersion/getVersionByDitch.action?ditch=android_zjk";

	/**
	 * upgrade apk
	 */
	public static final String UPGRADE_APK_URL = "/version/down.action?ditch=#&filename=#";
	
	/**
	 * upgrade info
	 */
	public static final String UPGRADE_INFO_URL = "/releaseNote/RN.txt";

}
