/*
 * Reads a TestBean from XML, setting id and name from the matching tags, and stores it under
 * "test" when a volumel element closes. The map and the bean are both created on START_DOCUMENT,
 * so if no volumel closes, an empty map is returned.
 */
package com.belnetia.common.protocal.xml;

import android.util.Xml;

import com.belnetia.android.service_aidl_beans.TestBean;
import com.belnetia.common.parser.XMLProtocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestXMLProtocal implements XMLProtocal {
	private static TestXMLProtocal mTestXMLProtocal = new TestXMLProtocal();
	
	private TestXMLProtocal() {
		
	}
	public static TestXMLProtocal getInstance() {
		return mTestXMLProtocal;
	}
	@Override
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
		Map<String, Object> map = null;
		TestBean tb = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");
		
		int eventCode = parser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			String tag = parser.getName();
			
			switch(eventCode) {
			case XmlPullParser.START_DOCUMENT:
				map = new HashMap<String, Object>();
				tb = new TestBean();
				break;
			case XmlPullParser.START_TAG:
				if ("id".equals(tag)) {
					
					// The id text must parse as an integer. For example "42" becomes 42, while "
					// 42" or an empty id makes Integer.valueOf throw NumberFormatException out of
					// parse.
					tb.setId(Integer.valueOf(parser.nextText()));
				} else if ("name".equals(tag)) {
					tb.setName(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("volumel".equals(parser.getName())) {
					// The same bean object is stored each time, so id or name tags after volumel
					// closes still change the bean held in the map.
					map.put("test", tb);
				}
				break;
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_DOCUMENT:
				
				break;
			}
			eventCode = parser.next();
		}
		return map;
	}

}
