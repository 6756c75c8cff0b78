package com.belnetia.common.parser.newspaperexpress;

import android.util.Xml;

import com.belnetia.common.parser.XMLProtocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 文章正文解析器. 读取检索结果中报纸文章的 url 所返回的xml, 正文放在 "content" 键下.
 * 
 * <pre>
 * &lt;article&gt;
 *   &lt;content&gt;...&lt;/content&gt;
 * &lt;/article&gt;
 * </pre>
 * 
 * A null stream gives null, so the caller shows its no-data toast. Without a &lt;content&gt; tag
 * the map is empty.
 */
public class LoadArticleDetailProtocol implements XMLProtocal {
	private static LoadArticleDetailProtocol instance = new LoadArticleDetailProtocol();

	private LoadArticleDetailProtocol() {

	}

	public static LoadArticleDetailProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
		if (in == null) {
			return null;
		}
		Map<String, Object> datas = new HashMap<String, Object>();

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");
		int eventCode = parser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				if ("content".equals(parser.getName())) {
					// An empty <content/> gives "". Text in a CDATA section is read as well.
					datas.put("content", parser.nextText());
				}
				break;
			default:
				break;
			}
			eventCode = parser.next();
		}
		in.close();
		return datas;
	}
}
