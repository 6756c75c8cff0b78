/*
 * Builds and runs Apache HttpClient requests for the HttpApi implementations. The static factory
 * gives a pooled client with 20 s timeouts, which a subclass receives together with a user-agent
 * string. createHttpGet and createHttpPost encode name-value pairs as UTF-8. Both doHttp methods
 * pass through execute, which reads the whole body and turns any non-2xx status into a
 * ZChatException.
 */
package com.belnetia.common.http;

import com.belnetia.common.error.ZChatException;
import com.belnetia.common.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP work shared by the HttpApi implementations.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractHttpApi implements HttpApi {

	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 20 * 1000;

	protected final DefaultHttpClient mHttpClient;
	protected final String mClientVersion;

	public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
		mHttpClient = httpClient;
		mClientVersion = clientVersion;
	}

	/**
	 * A client that several threads may use at once.
	 */
	public static final DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		// Allows up to 8 parallel connections to the same host.
		manager.setDefaultMaxPerRoute(8);
		return new DefaultHttpClient(manager, params);
	}

	public HttpPost createHttpPost(String uri, NameValuePair... params) {
		HttpPost post = new HttpPost(uri);
		try {
			post.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), "UTF-8"));
		} catch (IOException e) {
			// UrlEncodedFormEntity throws here only for an unsupported charset, so the checked
			// error is rethrown unchecked.
			throw new IllegalArgumentException(e);
		}
		return post;
	}

	public HttpGet createHttpGet(String uri, NameValuePair... params) {
		if (params.length == 0) {
			return new HttpGet(uri);
		}
		// The pairs become a URL-encoded query; for example, a=1 and b="x y" give uri?a=1&b=x+y.
		return new HttpGet(uri + "?" + URLEncodedUtils.format(Arrays.asList(params), "UTF-8"));
	}

	public String doHttpPost(String url, NameValuePair... params) throws ZChatException,
			IOException {
		return new String(execute(createHttpPost(url, params)), "UTF-8");
	}

	public InputStream doHttpRequest(HttpRequestBase httpRequestBase) throws ZChatException,
			IOException {
		// The body is already in memory, so the returned stream holds no connection.
		return new ByteArrayInputStream(execute(httpRequestBase));
	}

	/**
	 * Reads the whole body, so the connection goes back to the pool at once.
	 */
	private byte[] execute(HttpRequestBase request) throws ZChatException, IOException {
		if (mClientVersion != null) {
			// No User-Agent header is set when the version is null.
			request.setHeader("User-Agent", mClientVersion);
		}
		HttpResponse response = mHttpClient.execute(request);
		// A response without an entity gives an empty body. Reading the body before the status
		// check frees the connection on error answers too.
		byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response
				.getEntity());
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			Logger.warn("AbstractHttpApi-" + request.getURI() + " answered " + status);
			// The exception message is the bare status code, such as "404".
			throw new ZChatException(status + "");
		}
		return body;
	}
}
