/*
 * Parses an XML reply into a map holding the text of its suc, ip and errorMesg elements, through
 * one shared instance from getInstance. For a non-null stream all three keys are present, and a
 * key holds null when its element never appears. If an element repeats, the last one wins. A null
 * stream gives an empty map.
 */
package com.belnetia.common.parser.bussinessuser;

import android.util.Xml;

import com.belnetia.common.parser.XMLProtocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomerAuthActionProtocol implements XMLProtocal {

	private CustomerAuthActionProtocol() {
	}

	/**
	 * Created eagerly; parse keeps only local state, so the one instance can serve every caller.
	 */
	private static CustomerAuthActionProtocol instance = new CustomerAuthActionProtocol();

	public static CustomerAuthActionProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException,
			IOException {
		 Map<String, Object> datas = new HashMap<String, Object>();
		if (in != null) {
			String suc = null;
			String ip = null;
			String errorMesg = null;
			XmlPullParser parser= Xml.newPullParser();
			parser.setInput(in, "utf-8");
			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if("suc".equals(parser.getName())){
						// nextText returns the element's text and leaves the parser on its
						// END_TAG, so the next() below moves past the element.
						suc = parser.nextText();
					}else if("ip".equals(parser.getName())){
						ip = parser.nextText();
					}else if("errorMesg".equals(parser.getName())){
						errorMesg = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventCode = parser.next();
			}
			
			// The stream is closed only after a full parse; if the parser throws, control leaves
			// before this point and the stream is not closed here.
			if(in!=null){
				in.close();
			}
			datas.put("suc", suc);
			datas.put("ip", ip);
			datas.put("errorMesg", errorMesg);
			return datas;
		}
		// Reached only for a null stream.
		return datas;
	}

}
