/*
 * Lists the server addresses: two candidate servers, each as a bare ping host, an http base URL
 * and a file server with port, plus two post-data bases.
 */
package com.belnetia.common;

public class ServerURLProvider extends URLProvider {

	public static String PING_CDMA_SERVER = "ctc.news.example";
	public static String PING_EVDO_SERVER = "cuc.news.example";
	public static String CDMA_SERVER = "http://ctc.news.example";
	public static String EVDO_SERVER = "http://cuc.news.example";
	public static String CDMA_FILE_SERVER = "http://ctc.news.example:8888/";
	public static String EVDO_FILE_SERVER = "http://cuc.news.example:8080/";
	public static String POST_DATA_SERVER = "http://gl.news.example";
	public static String POST_MOREWINDERFUL_SERVER = "http://www.news.example";
}
