/*
 * Declares an HTTP client contract built on Apache HttpClient request types. The create methods
 * turn a URI and NameValuePair parameters into an HttpPost or HttpGet. doHttpPost sends a POST and
 * returns the response body as a string. doHttpRequest sends any prepared HttpRequestBase, such as
 * one from the create methods, and returns the body as a stream. Failures surface as
 * ZChatException or IOException.
 */
package com.belnetia.common.http;

import com.belnetia.common.error.ZChatException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpApi {
	/**
	 * 获取一个HttpPost对象，根据参数列表自动添加。
	 */
	HttpPost createHttpPost(String uri, NameValuePair... params);

	/**
	 * 发送一个Post请求，并把回应主体的内容以char串方式返回。
	 */
	String doHttpPost(String url, NameValuePair... params)
			throws ZChatException, IOException;

	/**
	 * 获取一个HttpGet对象，根据参数列表自动添加参数。
	 */
	HttpGet createHttpGet(String uri, NameValuePair... params);

	/**
	 * 发送请求并以InputStream的方式返回请求的内容。
	 */
	InputStream doHttpRequest(HttpRequestBase httpRequestBase)
			throws ZChatException, IOException;

}
