/*
 * Reads a region description from an XML stream into a map with up to three keys: "mapRegion"
 * (string fields of the region), "mapShadeContent" (string fields of the shade content) and
 * "listAssociateContent" (a list of AssociateContent beans). One pull-parser loop keeps the
 * current region map, shade map, list and bean in local variables. Start tags create or fill them,
 * and end tags of the enclosing elements store them in the result map. Callers share one instance
 * through getInstance, but each parse call uses its own parser and locals.
 */
package com.belnetia.common.parser.newspaper;

import android.util.Xml;

import com.belnetia.android.service_aidl_beans.AssociateContent;
import com.belnetia.common.parser.XMLProtocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchRegionActionProtocol implements XMLProtocal{
	private static SearchRegionActionProtocol instance = new SearchRegionActionProtocol();

	private SearchRegionActionProtocol() {

	}
	
	public static SearchRegionActionProtocol getInstance() {
		return instance;
	}
	
	@Override
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
		// The map is created on START_DOCUMENT, which is the parser's first event after setInput,
		// so it exists before any end tag stores into it.
		Map<String, Object> map = null;
		Map<String, String> mapRegion = null;
		Map<String, String> mapShadeContent = null;
		List<AssociateContent> listAssociateContent = null;
		AssociateContent associateContent = null;
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		int eventCode = parser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch(eventCode) {
			case XmlPullParser.START_DOCUMENT:
				map = new HashMap<String, Object>();
				break;
			case XmlPullParser.START_TAG:
				// Region child tags write into mapRegion, so they need an earlier region start
				// tag; until then mapRegion is null.
				if ("region".equals(parser.getName())) {
					mapRegion = new HashMap<String, String>();
				} else if ("region_id".equals(parser.getName())) {
					// nextText leaves the parser on this element's end tag, so the next() at the
					// bottom of the loop moves past it, and the END_TAG branch never sees these
					// child names.
					mapRegion.put("region_id", parser.nextText());
				} else if ("region_height".equals(parser.getName())) {
					mapRegion.put("region_height", parser.nextText());
				} else if ("region_width".equals(parser.getName())) {
					mapRegion.put("region_width", parser.nextText());
				} else if ("region_startX".equals(parser.getName())) {
					mapRegion.put("region_startX", parser.nextText());
				} else if ("region_startY".equals(parser.getName())) {
					mapRegion.put("region_startY", parser.nextText());
				} else if ("region_title".equals(parser.getName())) {
					mapRegion.put("region_title", parser.nextText());
				} else if ("associateType".equals(parser.getName())) {
					mapRegion.put("associateType", parser.nextText());
				} else if ("region_startDate".equals(parser.getName())) {
					mapRegion.put("region_startDate", parser.nextText());
				} else if ("region_endDate".equals(parser.getName())) {
					mapRegion.put("region_endDate", parser.nextText());
				}
				
				// This chain is separate from the region chain, so every tag name is checked
				// against each group. Shade child tags are recorded only after a shadeContent
				// start tag has created the map, and any that come before it are skipped.
				if ("shadeContent".equals(parser.getName())) {
					mapShadeContent = new HashMap<String, String>();
				} else if (mapShadeContent != null) {
					if ("shadeContent_id".equals(parser.getName())) {
						mapShadeContent.put("shadeContent_id", parser.nextText());
					} else if ("shadeContent_isupload".equals(parser.getName())) {
						mapShadeContent.put("shadeContent_isupload", parser.nextText());
					} else if ("shadeContent_content".equals(parser.getName())) {
						mapShadeContent.put("shadeContent_content", parser.nextText());
					} else if ("shadeContent_type".equals(parser.getName())) {
						mapShadeContent.put("shadeContent_type", parser.nextText());
					}
				}
				
				// An associateContents start tag begins a fresh list. Each associateContent tag
				// inside it then starts a new bean, and that bean's id, name and path children
				// fill the current bean.
				if ("associateContents".equals(parser.getName())) {
					listAssociateContent = new ArrayList<AssociateContent>();
				}
				if (listAssociateContent != null) {
					if ("associateContent".equals(parser.getName())) {
						associateContent = new AssociateContent();
					} else if (associateContent != null) {
						if ("associateContent_id".equals(parser.getName())) {
							associateContent.setAssociateContent_id(parser.nextText());
						} else if ("associateContent_name".equals(parser.getName())) {
							associateContent.setAssociateContent_name(parser.nextText());
						} else if ("associateContent_path".equals(parser.getName())) {
							associateContent.setAssociateContent_path(parser.nextText());
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("associateContent".equals(parser.getName())) {
					// Each closing associateContent appends the current bean. The list goes into
					// the map by reference when associateContents closes.
					listAssociateContent.add(associateContent);
				} else if ("associateContents".equals(parser.getName())) {
					map.put("listAssociateContent", listAssociateContent);
				} else if ("region".equals(parser.getName())) {
					// A second region element creates a new map and replaces the first one under
					// the same key.
					map.put("mapRegion", mapRegion);
				} else if ("shadeContent".equals(parser.getName())) {
					map.put("mapShadeContent", mapShadeContent);
				}
				
				break;
			default:
				break;
			}
			eventCode = parser.next();
		}
		return map;
	}
}
