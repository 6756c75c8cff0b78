/*
 * Loads one article's detail by requesting the URL given as the first parameter and parsing the
 * response into a map with the article detail protocol parser. Connection, I/O, XML and runtime
 * failures are printed and the method returns null instead, so callers must check for null.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;

import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.parser.newspaperexpress.LoadArticleDetailProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName:LoadArticleDetailServiceLogic.java
 * @Description: 读取文章内容详情的接口逻辑。
 */
public class LoadArticleDetailServiceLogic extends AbstractServiceLogic {
	private static LoadArticleDetailServiceLogic instance = new LoadArticleDetailServiceLogic();

	public static LoadArticleDetailServiceLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> params) {
		String url = params.get(0).toString();
		Map<String, Object> datas = null;
		// The caller supplies the complete URL and nothing is appended here; try-with-resources
		// closes the stream after parsing.
		try (InputStream is = handler.sendRequest(url)) {
			datas = LoadArticleDetailProtocol.getInstance().parse(is);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {//处理连接异常
			e.printStackTrace();
		} catch (RuntimeException e) {
			datas=null;
			e.printStackTrace();
		}
		return datas;
	}
}
