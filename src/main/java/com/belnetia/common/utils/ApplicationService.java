/*
 * Declares a download call, its two result codes, and a timer start.
 */
package com.belnetia.common.utils;

public interface ApplicationService {
  
    Object download(String url);

    int DOWNLOAD_FAILURE = 0;
    int DOWNLOAD_SUCCESS = 1;

    /**
	 * 启动通知计时器
	 */
	void startNotificationTimer();
}
