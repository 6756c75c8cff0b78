package com.belnetia.common.parser.newspaper;

import android.util.Xml;

import com.belnetia.common.parser.XMLProtocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 检索结果解析器 (/wendao/nav/toSearch.action).
 * 返回的Map中 "result" 键下是一个list, 每个 &lt;item&gt; 对应一个 Map&lt;String, String&gt;,
 * 键与标签同名: type, Title, Abstract, ArticleId, Date, PlateId, ProductId, ProductName, Topic,
 * VolumeId, url, NewsFlashId, Content, Image.
 * 
 * <pre>
 * &lt;search&gt;
 *   &lt;result&gt;
 *     &lt;item&gt;&lt;type&gt;0&lt;/type&gt;&lt;Title&gt;...&lt;/Title&gt;...&lt;/item&gt;
 *   &lt;/result&gt;
 * &lt;/search&gt;
 * </pre>
 * 
 * A null stream (the request failed) gives an empty map. "result" is put when &lt;result&gt; closes,
 * so an answer without that section leaves the key absent, and an empty &lt;result/&gt; gives an
 * empty list.
 */
public class SearchArticleProtocol implements XMLProtocal {
	private static SearchArticleProtocol instance = new SearchArticleProtocol();

	private SearchArticleProtocol() {

	}

	public static SearchArticleProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
		Map<String, Object> datas = new HashMap<String, Object>();
		if (in == null) {
			return datas;
		}
		List<Map<String, String>> result = null;
		Map<String, String> article = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");
		int eventCode = parser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("result".equals(tag)) {
					result = new ArrayList<Map<String, String>>();
				} else if ("item".equals(tag)) {
					article = new HashMap<String, String>();
				} else if (article != null) {
					// Field tags are read only inside an open <item>; an empty element gives "".
					if ("type".equals(tag)) {
						article.put("type", parser.nextText());
					} else if ("Title".equals(tag)) {
						article.put("Title", parser.nextText());
					} else if ("Abstract".equals(tag)) {
						article.put("Abstract", parser.nextText());
					} else if ("ArticleId".equals(tag)) {
						article.put("ArticleId", parser.nextText());
					} else if ("Date".equals(tag)) {
						article.put("Date", parser.nextText());
					} else if ("PlateId".equals(tag)) {
						article.put("PlateId", parser.nextText());
					} else if ("ProductId".equals(tag)) {
						article.put("ProductId", parser.nextText());
					} else if ("ProductName".equals(tag)) {
						article.put("ProductName", parser.nextText());
					} else if ("Topic".equals(tag)) {
						article.put("Topic", parser.nextText());
					} else if ("VolumeId".equals(tag)) {
						article.put("VolumeId", parser.nextText());
					} else if ("url".equals(tag)) {
						article.put("url", parser.nextText());
					} else if ("NewsFlashId".equals(tag)) {
						article.put("NewsFlashId", parser.nextText());
					} else if ("Content".equals(tag)) {
						article.put("Content", parser.nextText());
					} else if ("Image".equals(tag)) {
						article.put("Image", parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("item".equals(parser.getName())) {
					// An <item> outside <result> is dropped.
					if (result != null && article != null) {
						result.add(article);
					}
					article = null;
				} else if ("result".equals(parser.getName())) {
					datas.put("result", result);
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
