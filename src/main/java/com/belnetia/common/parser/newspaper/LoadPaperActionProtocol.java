/*
 * Reads one product element into a Paper holding its id and name, and returns it in a map under
 * the key product. The map and Paper are created when product starts, so input without a product
 * gives null. If several products appear, each start replaces the map, so only the last one is
 * returned.
 */
package com.belnetia.common.parser.newspaper;

import android.util.Xml;

import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.common.parser.XMLProtocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoadPaperActionProtocol implements XMLProtocal {

	private LoadPaperActionProtocol() {
	}

	private static LoadPaperActionProtocol instance = new LoadPaperActionProtocol();

	public static LoadPaperActionProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in)
			throws XmlPullParserException, IOException {
		Map<String, Object> data = null;
		Paper p = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");

		int eventCode = parser.getEventType();
		String tag;
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			tag = parser.getName();
			switch (eventCode) {
			case XmlPullParser.START_TAG:

				if ("product".equals(tag)) {
					data = new HashMap<String, Object>();
					p = new Paper();

				}

				// Any id or name tag after a product start fills the current Paper, and a later
				// one overwrites it.
				if ("id".equals(tag)) {
					p.id = Integer.valueOf(parser.nextText());
				} else if ("name".equals(tag)) {
					p.name = parser.nextText();
				}
				break;

			case XmlPullParser.END_TAG:
				if ("product".equals(tag)) {
					// The Paper is stored only on the product end tag.
					data.put("product", p);
				}
				break;
			}
			eventCode = parser.next();
		}

		return data;
	}
}
