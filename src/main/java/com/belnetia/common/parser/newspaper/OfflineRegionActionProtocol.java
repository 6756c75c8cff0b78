package com.belnetia.common.parser.newspaper;

import com.belnetia.common.parser.XMLProtocal;
import com.belnetia.common.utils.Helpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * The result maps each region_id to the map SearchRegionActionProtocol gives for that group. A
 * group without a region_id is dropped; a repeated id replaces the earlier group.
 */
public class OfflineRegionActionProtocol implements XMLProtocal {
	private static OfflineRegionActionProtocol instance = new OfflineRegionActionProtocol();

	private static final Pattern REGION_DATA = Pattern.compile("<regionData>.*?</regionData>",
			Pattern.DOTALL);

	private OfflineRegionActionProtocol() {

	}

	public static OfflineRegionActionProtocol getInstance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
		Map<String, Object> regions = new HashMap<String, Object>();
		Matcher group = REGION_DATA.matcher(Helpers.readFile(in));
		while (group.find()) {
			Map<String, Object> map = SearchRegionActionProtocol.getInstance().parse(
					new ByteArrayInputStream(group.group().getBytes("UTF-8")));
			Map<String, String> mapRegion = (Map<String, String>) map.get("mapRegion");
			if (mapRegion != null && mapRegion.get("region_id") != null) {
				regions.put(mapRegion.get("region_id").trim(), map);
			}
		}
		return regions;
	}
}
