package com.belnetia.android.service_aidl_beans;

/**
 * The calls ZChatService offers the modules, reached through bindService.
 */
interface IApplicationService {
	Map test(in List<String> params);
	Map loadPaper(String code);
	Map loadPaperDatas();
	Map loadDefaultPlateData(String id, String volumelId);
	int downloadRegionSrc(String srcUrl);
	Map loadPlateData(String paperId, String volumelId);
	Map loadHotRegionDatas(String regionId);
	Map previewHotRegionDatas(String regionId);
	Map authCustomer(String username, String password);
	List detectAppUpdate();
}
