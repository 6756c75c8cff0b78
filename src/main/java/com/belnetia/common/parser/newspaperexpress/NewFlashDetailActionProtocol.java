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
 * 快讯详情解析器 (/wendao/newsFlashClient/getNewsFlashById.action, 与 LoadFlashDetailProtocol 同一应答).
 * 返回的Map中 "contents", "title", "image", "date" 键与标签同名, 值为标签文本.
 * 
 * <pre>
 * &lt;newsFlash&gt;
 *   &lt;title&gt;...&lt;/title&gt;
 *   &lt;image&gt;...&lt;/image&gt;
 *   &lt;contents&gt;...&lt;/contents&gt;
 *   &lt;date&gt;2013-05-20 10:30:00&lt;/date&gt;
 * &lt;/newsFlash&gt;
 * </pre>
 * 
 * A null stream gives an empty map. An empty element such as &lt;image/&gt; gives "", and a missing
 * tag leaves its key absent.
 */
public class NewFlashDetailActionProtocol implements XMLProtocal {
	private static NewFlashDetailActionProtocol instance = new NewFlashDetailActionProtocol();

	private NewFlashDetailActionProtocol() {

	}

	public static NewFlashDetailActionProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
		Map<String, Object> datas = new HashMap<String, Object>();
		if (in == null) {
			return datas;
		}

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");
		int eventCode = parser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("contents".equals(tag)) {
					datas.put("contents", parser.nextText());
				} else if ("title".equals(tag)) {
					datas.put("title", parser.nextText());
				} else if ("image".equals(tag)) {
					datas.put("image", parser.nextText());
				} else if ("date".equals(tag)) {
					datas.put("date", parser.nextText());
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
