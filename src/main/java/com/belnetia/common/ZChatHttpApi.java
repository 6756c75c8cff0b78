package com.belnetia.common;

import com.belnetia.common.http.AbstractHttpApi;
import com.belnetia.common.http.HttpApi;
import com.belnetia.common.http.ZChatHttpHandler;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Low-level HTTP client for the ZChat API.
 */
public class ZChatHttpApi {

    /**
     * The base URL for API calls.
     */
    private final String mApiBaseUrl;

    /**
     * An instance of {@see org.apache.http.client.HttpClient} which is used to
     * make calls to the server.
     */
    private final DefaultHttpClient mHttpClient;

    
    private HttpApi mHttpApi;

	public ZChatHttpApi(String domain,String clientVersion, boolean oauth) {
		mHttpClient = AbstractHttpApi.createHttpClient();
		mApiBaseUrl = "http://" + domain;
        mHttpApi = new ZChatHttpHandler(mHttpClient,clientVersion);

	}
}
