package com.belnetia.common.modules.connect;

import com.belnetia.common.error.ConnectionException;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * Contract for sending HTTP requests: a GET whose response is not returned, a GET returning the
 * body as a stream, a POST of string parameters, and a POST that uploads a file. Each method
 * reports failure as ConnectionException.
 */
public interface ConnectionHandler 
{
	/**
	 * 给定地址，发送一个无参数的get请求。
	 */
	void sendPureRequest(String url) throws ConnectionException;
	/**
	 * 给定地址和请求参数，发送一个Get请求，并以字节流方式返回。
	 */
	InputStream sendRequest(String url)
			throws ConnectionException;
	/**
	 * 给定地址和参数列表，发送一个Post请求。
	 */
	int postParams(String url, Map<String, String> params)
			throws ConnectionException;
	/**
	 * 给定地址和文件，发送一个上传文件的Post请求。
	 */
	int postFile(String url, String params, File file)
			throws ConnectionException;
}
