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

/**
 * 离线版面热区解析：下载的版面包里与版面页同名的xml文件（name.htm 对应 name.xml）列出该版面的全部热区。
 * 每个热区包在一个 &lt;regionData&gt; 里，内容与 searchRegionAction 的应答相同：
 * &lt;region&gt;、&lt;shadeContent&gt;、&lt;associateContents&gt;。
 * <pre>
 * &lt;regions&gt;
 *   &lt;regionData&gt;
 *     &lt;region&gt;&lt;region_id&gt;101&lt;/region_id&gt;...&lt;associateType&gt;text&lt;/associateType&gt;&lt;/region&gt;
 *     &lt;shadeContent&gt;...&lt;/shadeContent&gt;
 *     &lt;associateContents&gt;&lt;associateContent&gt;...&lt;/associateContent&gt;&lt;/associateContents&gt;
 *   &lt;/regionData&gt;
 *   ...
 * &lt;/regions&gt;
 * </pre>
 * The result maps each region_id to the map SearchRegionActionProtocol gives for one region, with
 * the keys "mapRegion", "mapShadeContent" and "listAssociateContent"; a section that is missing
 * leaves its key absent. A group without a region_id is dropped; a repeated id replaces the earlier
 * group.
 */
public class OfflineRegionActionProtocol implements XMLProtocal {
	private static OfflineRegionActionProtocol instance = new OfflineRegionActionProtocol();

	private OfflineRegionActionProtocol() {

	}

	public static OfflineRegionActionProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
		Map<String, Object> regions = new HashMap<String, Object>();
		Map<String, Object> map = null;
		Map<String, String> mapRegion = null;
		Map<String, String> mapShadeContent = null;
		List<AssociateContent> listAssociateContent = null;
		AssociateContent associateContent = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		int eventCode = parser.getEventType();
		// nextText() leaves the parser on the leaf element's end tag, and next() then steps past
		// it. So only section end tags reach the END_TAG case.
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				// 每个热区组开始时清空上一个热区的数据
				if ("regionData".equals(parser.getName())) {
					map = new HashMap<String, Object>();
					mapRegion = null;
					mapShadeContent = null;
					listAssociateContent = null;
					associateContent = null;
					break;
				}
				// Tags outside a <regionData> group are ignored.
				if (map == null) {
					break;
				}

				if ("region".equals(parser.getName())) {
					mapRegion = new HashMap<String, String>();
				} else if (mapRegion != null) {
					if ("region_id".equals(parser.getName())) {
						mapRegion.put("region_id", parser.nextText().trim());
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
				}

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
			// Sections are stored when they close; the whole group is stored under its region id
			// when </regionData> closes.
			case XmlPullParser.END_TAG:
				if (map == null) {
					break;
				}
				if ("associateContent".equals(parser.getName())) {
					if (listAssociateContent != null && associateContent != null) {
						listAssociateContent.add(associateContent);
					}
					associateContent = null;
				} else if ("associateContents".equals(parser.getName())) {
					map.put("listAssociateContent", listAssociateContent);
				} else if ("region".equals(parser.getName())) {
					map.put("mapRegion", mapRegion);
				} else if ("shadeContent".equals(parser.getName())) {
					map.put("mapShadeContent", mapShadeContent);
				} else if ("regionData".equals(parser.getName())) {
					if (mapRegion != null && mapRegion.get("region_id") != null
							&& !mapRegion.get("region_id").equals("")) {
						regions.put(mapRegion.get("region_id"), map);
					}
					map = null;
				}
				break;
			default:
				break;
			}
			eventCode = parser.next();
		}
		return regions;
	}
}
