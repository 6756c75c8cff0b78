/*
 * Turns a news-flash list in XML into a map whose "items" key holds one Topic.Item per item
 * element, each filled from its child tags. A null stream gives an empty map with no "items" key.
 * Otherwise "items" is always present, and it is null when no items tag appeared. The stream is
 * closed after a parse that completes.
 */
package com.belnetia.common.parser.newspaperexpress;

import android.util.Xml;

import com.belnetia.android.service_aidl_beans.Topic;
import com.belnetia.common.parser.XMLProtocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewFlashActionProtocol implements XMLProtocal {
	private static NewFlashActionProtocol instance = new NewFlashActionProtocol();
	
	private NewFlashActionProtocol() {
		
	}
	public static NewFlashActionProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
		Map<String, Object> datas = new HashMap<String, Object>();
		if (in == null) {
			return datas;
		}
		// items is created by the items start tag. Each item start tag replaces item with a fresh
		// bean, which is appended to the list when that item closes.
		List<Topic.Item> items = null;
		Topic.Item item = null;
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");
		int eventCode = parser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				if ("items".equals(parser.getName())) {
					items = new ArrayList<Topic.Item>();
				} else if ("item".equals(parser.getName())) {
					item = new Topic.Item();
				} else if ("newsFlashId".equals(parser.getName())) {
					// Child tags assume an enclosing item has already started, because item stays
					// null until then.
					item.setNewsFlashId(parser.nextText());
				} else if ("image".equals(parser.getName())) {
					item.setImage(parser.nextText());
				} else if ("title".equals(parser.getName())) {
					// Title and abstract are unescaped again after the parser's own entity
					// decoding. For example, parser text "a &amp;lt; b" becomes "a &lt; b" after
					// the first replace and then "a < b".
					item.setTitle(parser.nextText().replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'"));
				} else if ("abstract".equals(parser.getName())) {
					// The abstract gets the same second round of entity unescaping as the title.
					item.setAbstractContent(parser.nextText().replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'"));
				} else if ("isEnd".equals(parser.getName())) {
					// The isEnd text is stored unchanged as a string.
					item.setIdEnd(parser.nextText());
				} else if ("date".equals(parser.getName())) {
					item.setDate(parser.nextText());
				} else if ("source".equals(parser.getName())) {
					item.setSource(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("item".equals(parser.getName())) {
					items.add(item);
				}
				break;
			default:
				break;
			}
			eventCode = parser.next();
		}
		
		// in is known to be non-null here. It is closed only when the loop finishes; an exception
		// from the parser propagates before this point.
		if (in != null) {
			in.close();
		}
		// If several items elements appear, only the list from the last one is returned.
		datas.put("items", items);
		return datas;
	}
}
