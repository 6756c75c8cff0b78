/*
 * Pull-parses a plate-list answer into Volumel, Plate, Region and Article beans. START_TAG events
 * create the lists and beans and fill leaf fields with nextText(). END_TAG events add finished
 * beans to their lists and attach the region and article lists to the current plate. Boolean flags
 * record which bean is open, and the fixed order in which they are checked decides which bean an
 * id, name or path belongs to.
 */
package com.belnetia.common.parser.newspaper;

import android.util.Xml;

import com.belnetia.android.service_aidl_beans.Article;
import com.belnetia.android.service_aidl_beans.Plate;
import com.belnetia.android.service_aidl_beans.Region;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.parser.XMLProtocal;
import com.belnetia.common.utils.Helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析某一期的版面列表（/wendao/nav/searchPlateAction.action），同样的标签也用于
 * 默认期首页（见 LoadSecondHomeActionProtocol），两者缓存在同一个文件路径下。
 * 
 * <pre>
 * &lt;contact&gt;
 *   &lt;volumels&gt;&lt;volumel&gt;&lt;id/&gt;&lt;name/&gt;&lt;publishDate/&gt;&lt;/volumel&gt;...&lt;/volumels&gt;
 *   &lt;plates&gt;
 *     &lt;plate&gt;&lt;id/&gt;&lt;name/&gt;&lt;path/&gt;&lt;thumbnail/&gt;&lt;productName/&gt;&lt;subjectId/&gt;&lt;subjectName/&gt;&lt;isExistRegion/&gt;
 *       &lt;regions&gt;&lt;region&gt;&lt;id/&gt;&lt;left/&gt;&lt;top/&gt;&lt;width/&gt;&lt;height/&gt;&lt;path/&gt;&lt;/region&gt;&lt;/regions&gt;
 *       &lt;articles&gt;&lt;article&gt;&lt;serialNo/&gt;&lt;title/&gt;&lt;/article&gt;&lt;/articles&gt;
 *     &lt;/plate&gt;
 *   &lt;/plates&gt;
 *   &lt;regionSrc/&gt; &lt;regionFiles&gt;&lt;regionFile/&gt;...&lt;/regionFiles&gt; &lt;ttSize/&gt; &lt;fSize/&gt;
 * &lt;/contact&gt;
 * </pre>
 * 
 * Keys of the returned map, each present only when its tags appeared: "listVolumel"
 * (List&lt;Volumel&gt;), "listPlates" (List&lt;Plate&gt;), "regionSrc", "listRegionFiles"
 * (List&lt;String&gt;), "ttSize" and "fSize" (byte counts as text). The map itself is never null.
 * Paths that are not full URLs get the linked server in front.
 */
public class SearchPlateActionProtocol implements XMLProtocal {

	/**
	 * The parser keeps no state between calls, so this one instance can serve every caller.
	 */
	private static SearchPlateActionProtocol instance = new SearchPlateActionProtocol();

	private SearchPlateActionProtocol() {
	}

	public static SearchPlateActionProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in)
			throws XmlPullParserException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		List<Volumel> listVolumel = null;
		List<Plate> listPlates = null;
		List<Region> listRegion = null;
		List<Article> listArticles = null;
		List<String> listRegionFiles = null;
		// These hold the bean being filled at each level. Each stays set after its element closes,
		// until the next element of that kind opens.
		Volumel volumel = null;
		Plate plate = null;
		Region region = null;
		Article article = null;
		// id, name and path occur at several levels; the innermost open element owns them.
		boolean inVolumel = false;
		boolean inPlate = false;
		boolean inRegion = false;
		boolean inArticle = false;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		int eventCode = parser.getEventType();
		String tag;
		// nextText() leaves the parser on the leaf's end tag, so only container end tags reach
		// the END_TAG case.
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			// Read once per event. For text events the name is null, and neither case matches.
			tag = parser.getName();
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				// Lists are put into the map when they are created, so an empty section still
				// gives an empty list.
				if ("volumels".equals(tag)) {
					listVolumel = new ArrayList<Volumel>();
					map.put("listVolumel", listVolumel);
				} else if ("volumel".equals(tag)) {
					volumel = new Volumel();
					inVolumel = true;
				} else if ("plates".equals(tag)) {
					listPlates = new ArrayList<Plate>();
					map.put("listPlates", listPlates);
				} else if ("plate".equals(tag)) {
					plate = new Plate();
					inPlate = true;
				} else if ("regions".equals(tag)) {
					// Region and article lists are not put in the map; they go to the current
					// plate when </regions> or </articles> closes.
					listRegion = new ArrayList<Region>();
				} else if ("region".equals(tag)) {
					region = new Region();
					inRegion = true;
				} else if ("articles".equals(tag)) {
					listArticles = new ArrayList<Article>();
				} else if ("article".equals(tag)) {
					article = new Article();
					inArticle = true;
				} else if ("regionFiles".equals(tag)) {
					listRegionFiles = new ArrayList<String>();
					map.put("listRegionFiles", listRegionFiles);
				} else if ("regionFile".equals(tag)) {
					// A regionFile outside a regionFiles element still gets a list, and that list
					// is put in the map.
					if (listRegionFiles == null) {
						listRegionFiles = new ArrayList<String>();
						map.put("listRegionFiles", listRegionFiles);
					}
					// Each region file path is made a full URL, like regionSrc below.
					listRegionFiles.add(toUrl(parser.nextText()));
				} else if ("regionSrc".equals(tag)) {
					map.put("regionSrc", toUrl(parser.nextText()));
				} else if ("ttSize".equals(tag)) {
					// Sizes are kept as trimmed text and are not converted to numbers.
					map.put("ttSize", parser.nextText().trim());
				} else if ("fSize".equals(tag)) {
					map.put("fSize", parser.nextText().trim());
				} else if (inRegion) {
					if ("id".equals(tag)) {
						region.setId(parser.nextText().trim());
					} else if ("left".equals(tag)) {
						region.setLeft(parser.nextText().trim());
					} else if ("top".equals(tag)) {
						region.setTop(parser.nextText().trim());
					} else if ("width".equals(tag)) {
						region.setWidth(parser.nextText().trim());
					} else if ("height".equals(tag)) {
						region.setHeight(parser.nextText().trim());
					} else if ("path".equals(tag)) {
						region.setPath(toUrl(parser.nextText()));
					}
				} else if (inArticle) {
					if ("serialNo".equals(tag)) {
						article.setSerialNo(parser.nextText().trim());
					} else if ("title".equals(tag)) {
						// Titles keep their surrounding whitespace, unlike serialNo.
						article.setTitle(parser.nextText());
					}
				} else if (inPlate) {
					if ("id".equals(tag)) {
						// Plate, subject and volumel ids pass through Helpers.stringToInt, while
						// region coordinates stay as trimmed strings.
						plate.setId(Helpers.stringToInt(parser.nextText()));
					} else if ("name".equals(tag)) {
						plate.setName(parser.nextText().trim());
					} else if ("path".equals(tag)) {
						plate.setPath(toUrl(parser.nextText()));
					} else if ("thumbnail".equals(tag)) {
						plate.setThumbnail(toUrl(parser.nextText()));
					} else if ("productName".equals(tag)) {
						plate.setProductName(parser.nextText());
					} else if ("subjectId".equals(tag)) {
						plate.getSubject().setId(Helpers.stringToInt(parser.nextText()));
					} else if ("subjectName".equals(tag)) {
						plate.getSubject().setName(parser.nextText());
					} else if ("isExistRegion".equals(tag)) {
						plate.setIsExistRegion(Helpers.stringToInt(parser.nextText()));
					}
				} else if (inVolumel) {
					if ("id".equals(tag)) {
						volumel.setId(Helpers.stringToInt(parser.nextText()));
					} else if ("name".equals(tag)) {
						volumel.setName(parser.nextText());
					} else if ("publishDate".equals(tag)) {
						volumel.setPublishDate(parser.nextText().trim());
					}
				}
				break;

			case XmlPullParser.END_TAG:
				// A volumel or plate outside its list element still gets a list of its own.
				if ("volumel".equals(tag)) {
					inVolumel = false;
					if (listVolumel == null) {
						listVolumel = new ArrayList<Volumel>();
						map.put("listVolumel", listVolumel);
					}
					// A bean is added only when its element closes, so all of a volumel's fields
					// are set before it enters the list.
					listVolumel.add(volumel);
				} else if ("plate".equals(tag)) {
					inPlate = false;
					if (listPlates == null) {
						listPlates = new ArrayList<Plate>();
						map.put("listPlates", listPlates);
					}
					listPlates.add(plate);
				} else if ("region".equals(tag)) {
					inRegion = false;
					// A region outside a regions element is dropped.
					if (listRegion != null) {
						listRegion.add(region);
					}
				} else if ("regions".equals(tag)) {
					if (plate != null) {
						// The regions go to the plate that is still open, before its </plate> adds
						// it to listPlates.
						plate.setRegion(listRegion);
					}
				} else if ("article".equals(tag)) {
					inArticle = false;
					if (listArticles != null) {
						listArticles.add(article);
					}
				} else if ("articles".equals(tag)) {
					if (plate != null) {
						plate.setListArticles(listArticles);
					}
				}
				break;

			default:
				break;
			}
			// next() also reports text and whitespace as events; only START_TAG and END_TAG are
			// handled.
			eventCode = parser.next();
		}
		// The stream is not closed here.
		return map;
	}

	/**
	 * Full URLs are kept; a server-relative path such as "/files/3/12/A01" gets the linked
	 * server in front.
	 */
	private static String toUrl(String text) {
		// Null becomes "", and surrounding whitespace is removed.
		String s = text == null ? "" : text.trim();
		// Empty text, anything with "://" after its first character, and "file:" paths are
		// returned unchanged.
		if (s.length() == 0 || s.indexOf("://") > 0 || s.startsWith("file:")) {
			return s;
		}
		// A slash is added only when it is missing, so "files/a.jpg" and "/files/a.jpg" both
		// become the linked server followed by "/files/a.jpg".
		return AppNet.getLinkedNet() + (s.startsWith("/") ? "" : "/") + s;
	}
}
