/*
 * Parses an XML list of ad items, turning each item element into a map of its child element texts.
 * The known child names are image, productId, volumeId, plateId, url, type, position and adId.
 * Finished items are gathered in document order under the key pictures. The list is empty when the
 * document has no item.
 */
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
 * 主界面多个广告位解析器,xml格式
 * 提取出来的是一个list列表,放在pictures键下,每个item对应一个Map
 */
public class AdsProtocol implements XMLProtocal {

	/**
	 * Public with no private constructor, so other instances can exist; parse keeps only local
	 * state.
	 */
	public static AdsProtocol instance = new AdsProtocol();

	public static AdsProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in)
			throws XmlPullParserException, IOException {
		Map<String, Object> datas = new HashMap<String, Object>();
		List<Map<String, Object>>picturesList=new ArrayList<Map<String,Object>>();
		Map<String, Object> map =null;
		XmlPullParser AdParser = Xml.newPullParser();
		AdParser.setInput(in, "utf-8");
		int eventCode = AdParser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String tag=AdParser.getName();
				if(tag.equals("item")){
					// Each item start begins a new map. Child values are put under the same name
					// as their tag.
					map = new HashMap<String, Object>();
				}
				if(tag.equals("image")){
					map.put("image", AdParser.nextText());
				}
				if(tag.equals("productId")){
					map.put("productId", AdParser.nextText());
				}
				if(tag.equals("volumeId")){
					map.put("volumeId", AdParser.nextText());
				}
				if(tag.equals("plateId")){
					map.put("plateId", AdParser.nextText());
				}
				if(tag.equals("url")){
					map.put("url", AdParser.nextText());
				}
				if(tag.equals("type")){
					map.put("type", AdParser.nextText());
				}
				if(tag.equals("position")){
					map.put("position", AdParser.nextText());
				}
				if(tag.equals("adId")){
					map.put("adId", AdParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				// On the item end tag the map is stored and reset to null. A second end tag for
				// the same item adds nothing.
				if (AdParser.getName().equals("item")) {
					if(map!=null){
						picturesList.add(map);
						map = null;
					}
				}
				break;
			}
			eventCode = AdParser.next();
		}
		// The pictures key is present even when no items were found.
		datas.put("pictures", picturesList);
		return datas;
	}

}
