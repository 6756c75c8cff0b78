/*
 * Collects the text of every item element in an upgrade-info XML, in document order, into a list
 * stored under "messages". A null stream gives an empty map with no "messages" key. Otherwise the
 * list is always present, and it is empty when no item appears. The stream is closed after a parse
 * that completes.
 */
package com.belnetia.common.parser.system;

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

public class UpgradeInfoActionProtocol implements XMLProtocal {
	private static UpgradeInfoActionProtocol instance = new UpgradeInfoActionProtocol();
	
	private UpgradeInfoActionProtocol() {
		
	}
	
	public static UpgradeInfoActionProtocol getInstance() {
		return instance;
	}
	@Override
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
		Map<String, Object> datas = new HashMap<String, Object>();
		if (in == null) {
			return datas;
		}
		List<String> messages = new ArrayList<String>();
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");
		int eventCode = parser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				// An item element at any depth counts. nextText requires it to hold only text, and
				// child elements make the parser throw XmlPullParserException.
				if ("item".equals(parser.getName())) {
					messages.add(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventCode = parser.next();
		}
		
		if (in != null) {
			in.close();
		}
		datas.put("messages", messages);
		return datas;
	}
	
	
}
