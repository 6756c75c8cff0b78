package com.belnetia.common.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HttpApi of the application's news server.
 */
@SuppressWarnings("deprecation")
public class ZChatHttpHandler extends AbstractHttpApi {

	public ZChatHttpHandler(DefaultHttpClient httpClient, String clientVersion) {
		super(httpClient, clientVersion);
	}
}
