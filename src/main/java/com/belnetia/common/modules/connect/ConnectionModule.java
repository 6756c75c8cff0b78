/*
 * Sends the application's HTTP requests through one pooled client created along with the module.
 * GETs go through a ZChatHttpHandler, so non-2xx answers throw. POSTs of form fields or a file run
 * directly on the same client and return the status code without checking it. Every failure is
 * logged and rethrown as a ConnectionException carrying the original exception's text.
 */
package com.belnetia.common.modules.connect;

import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.http.AbstractHttpApi;
import com.belnetia.common.http.HttpApi;
import com.belnetia.common.http.ZChatHttpHandler;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.Module;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络连接模块：通过HttpApi向服务器发送请求。
 */
@SuppressWarnings("deprecation")
public class ConnectionModule extends Module implements ConnectionHandler {

	public static final String TAG = "ConnectionModule";

	private DefaultHttpClient httpClient = AbstractHttpApi.createHttpClient();
	/**
	 * Shares httpClient, so the GETs and the direct POSTs draw on the same connection pool.
	 */
	private HttpApi httpApi = new ZChatHttpHandler(httpClient, "belnetia-android");

	public void sendPureRequest(String url) throws ConnectionException {
		// The body stream is dropped; only success or a ConnectionException matters to this
		// caller.
		sendRequest(url);
	}

	public InputStream sendRequest(String url) throws ConnectionException {
		try {
			return httpApi.doHttpRequest(httpApi.createHttpGet(url));
		} catch (Exception e) {
			Logger.warn(TAG + "-request failed: " + url + " " + e);
			throw new ConnectionException(e.toString());
		}
	}

	public int postParams(String url, Map<String, String> params) throws ConnectionException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// Each map entry becomes one form field, and an empty map posts an empty form body.
		return execute(httpApi.createHttpPost(url, pairs.toArray(new NameValuePair[0])));
	}

	public int postFile(String url, String params, File file) throws ConnectionException {
		// params is appended unencoded as the query string; a null or empty value leaves the URL
		// as it is.
		HttpPost post = new HttpPost(params == null || params.length() == 0 ? url : url + "?"
				+ params);
		post.setEntity(new FileEntity(file, "application/octet-stream"));
		return execute(post);
	}

	private int execute(HttpPost post) throws ConnectionException {
		try {
			HttpResponse response = httpClient.execute(post);
			// Consuming the body returns the connection to the pool. The status, whatever it is,
			// is left for the caller to judge.
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			Logger.warn(TAG + "-post failed: " + post.getURI() + " " + e);
			throw new ConnectionException(e.toString());
		}
	}

	@Override
	public String toString() {
		return TAG;
	}
}
