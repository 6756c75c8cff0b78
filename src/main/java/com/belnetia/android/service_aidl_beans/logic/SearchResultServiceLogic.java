/*
 * Runs an article search by requesting the complete search URL passed as the first parameter and
 * parsing the reply into a map with the article search protocol parser. A connection failure is
 * printed and leaves the stream null, which is still passed to the parser. Parse and I/O errors
 * are printed, and the method then returns null.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;

import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.parser.newspaper.SearchArticleProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * @ClassName:  SearchResultServiceLogic   
 * @Description: 检索内容服务逻辑
 */
public class SearchResultServiceLogic extends AbstractServiceLogic {
	private static SearchResultServiceLogic instance = new SearchResultServiceLogic();

	public static SearchResultServiceLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> params) {
		String searchUrl = params.get(0).toString();
		InputStream is = null;
		try {
			is = handler.sendRequest(searchUrl);
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		Map<String, Object> datas = null;
		try {
			datas = SearchArticleProtocol.getInstance().parse(is);
			if (is != null) {
				is.close();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return datas;
	}
}
