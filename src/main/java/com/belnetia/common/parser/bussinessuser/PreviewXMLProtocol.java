/*
 * Parses a page-preview XML document into a map, which is created when a contact element starts;
 * tags before it are ignored. It fills a Volumel, a product id, a plates list whose Plate objects
 * carry regions and articles, and a regionSrc value. Boolean flags are set on an element's start
 * tag and cleared on its end tag. They decide which object receives shared child names such as id,
 * name and path. Path values get the Global.WENDAO_CUSTOMER_IP prefix. Without a contact element
 * the result is null.
 */
package com.belnetia.common.parser.bussinessuser;

import android.util.Xml;

import com.belnetia.android.service_aidl_beans.Article;
import com.belnetia.android.service_aidl_beans.Plate;
import com.belnetia.android.service_aidl_beans.Region;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.common.parser.XMLProtocal;
import com.belnetia.common.utils.Global;
import com.belnetia.common.utils.Helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreviewXMLProtocol implements XMLProtocal {
	private PreviewXMLProtocol() {
	}

	private static PreviewXMLProtocol instance = new PreviewXMLProtocol();

	public static PreviewXMLProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in)
			throws XmlPullParserException, IOException {
		// Prefix joined to every path and regionSrc text; for text "p1/1.jpg" the stored value is
		// this prefix followed by "p1/1.jpg".
		String url = Global.WENDAO_CUSTOMER_IP;
		boolean flagVolumel=false;
		boolean flagPlates=false;
		boolean flagRegion=false;
		boolean flagArticles=false;
		Map<String, Object> map = null;
		List<Plate> listPlates = null;
		List<Region> listRegion = null;
		List<Article> listArticles = null;
		Volumel volumel = null;
		Plate plate = null;
		Region region = null;
		Article article = null;
		XmlPullParser parser = Xml.newPullParser();

		parser.setInput(in, "UTF-8");
		int eventCode = parser.getEventType();

		while (eventCode != XmlPullParser.END_DOCUMENT) {
			
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				if ("contact".equals(parser.getName())) {
					map = new HashMap<String, Object>();
				}
				if (map != null) {
					
					if("volumel".equals(parser.getName())){
						volumel = new Volumel();
						flagVolumel=true;
					}else{
						// While inside volumel, its id, name and publishDate go to the Volumel.
						// The flag stays true until the volumel end tag.
						if(flagVolumel){
							if(volumel!=null){
								
								if ("id".equals(parser.getName())) {
									volumel.setId(Helpers.stringToInt(parser.nextText()));
								}
								if ("name".equals(parser.getName())) {
									volumel.setName(parser.nextText());
								}
								if ("publishDate".equals(parser.getName())) {
									volumel.setPublishDate(parser.nextText());
								}
							}
						}
					}
					
					// The product id is taken from an attribute, so no element text is consumed.
					if ("product".equals(parser.getName())) {
						map.put("productId",
								parser.getAttributeValue(null, "id"));
					}
					

					if ("plates".equals(parser.getName())) {
						listPlates = new ArrayList<Plate>();
					}
					// Plate fields are read only after a plates list exists and a plate has
					// started.
					if (listPlates != null) {
						if ("plate".equals(parser.getName())) {
							plate = new Plate();
							flagPlates=true;
						} else {
							if(flagPlates){
							  if (plate != null) {
								// While a region is open, id, name and path belong to the region,
								// so plate fields are skipped.
								if(!flagRegion){
									if ("id".equals(parser.getName())) {
										// Integer.parseInt throws NumberFormatException on
										// non-numeric text, and that exception leaves parse.
										plate.setId(Integer.parseInt(parser
												.nextText()));
									}
									if ("name".equals(parser.getName())) {
										plate.setName(parser.nextText());
									}
									if ("path".equals(parser.getName())) {
										plate.setPath(url
												+ parser.nextText());
									}
									if ("thumbnail".equals(parser.getName())) {
										plate.setThumbnail(parser.nextText());
									}
									if ("productName".equals(parser
											.getName())) {
										plate.setProductName(parser
												.nextText());
									}
									if ("subjectId".equals(parser.getName())) {
										plate.getSubject().setId(Helpers.stringToInt(
												parser.nextText()));
									}
									if ("subjectName"
											.equals(parser.getName())) {
										plate.getSubject().setName(
												parser.nextText());
									}
								}
		
								// A fresh region list starts at each regions element; the regions
								// end tag hands it to the current plate.
								if ("regions".equals(parser.getName())) {
									listRegion = new ArrayList<Region>();
								}
		
								if (listRegion != null) {
									// The region start event itself also enters the block below,
									// but its name matches no field.
									if ("region".equals(parser.getName())) {
										region = new Region();
										flagRegion=true;
									} 
									if(flagRegion){
										if(region!=null){
											if ("id".equals(parser.getName())) {
												// The else-if chain stores one field per tag.
												region.setId(parser.nextText());
											} else if ("left".equals(parser.getName())) {
												region.setLeft(parser.nextText());
											} else if ("top".equals(parser.getName())) {
												region.setTop(parser.nextText());
											} else if ("width".equals(parser.getName())) {
												region.setWidth(parser
														.nextText());
											} else if ("height".equals(parser
													.getName())) {
												region.setHeight(parser
														.nextText());
											} else if ("path".equals(parser.getName())) {
												region.setPath(url
														+ parser.nextText());
											}
										}
		
									}
								}
		
								// Articles follow the same pattern: a new list per articles
								// element and a new Article per article element.
								if ("articles".equals(parser.getName())) {
									listArticles = new ArrayList<Article>();
		
								} else if ("article".equals(parser.getName())) {
									article = new Article();
									flagArticles=true;
								}
								if(flagArticles){
									if(article!=null){
										if ("serialNo".equals(parser.getName())) {
											article.setSerialNo(parser
													.nextText());
		
										} else if ("title".equals(parser.getName())) {
											article
													.setTitle(parser.nextText());
										}
		
									}
								}
								
							  }
							}
						}
					}

					// regionSrc is read wherever it appears after contact, not only inside a
					// plate.
					if ("regionSrc".equals(parser.getName())) {
						map.put("regionSrc", url + parser.nextText());
					}
				}

				break;

			case XmlPullParser.END_TAG:
				
				if ("volumel".equals(parser.getName())) {
				  flagVolumel=false;
				  // The Volumel enters the map only when its end tag is reached.
				  map.put("volumel", volumel);
				}
				if ("plate".equals(parser.getName())) {
					// A plate joins the list on its end tag; the whole list is stored under
					// listPlates when plates closes.
					listPlates.add(plate);
					flagPlates=false;
				} else if ("plates".equals(parser.getName())) {
					map.put("listPlates", listPlates);
				}

				if ("region".equals(parser.getName())) {
					listRegion.add(region);
					flagRegion=false;
				} else if ("regions".equals(parser.getName())) {
					// Regions and articles are attached to whichever plate was started most
					// recently.
					plate.setRegion(listRegion);
				}

				if ("article".equals(parser.getName())) {
					listArticles.add(article);
					flagArticles=false;
				} else if ("articles".equals(parser.getName())) {
					plate.setListArticles(listArticles);
				}
				break;
			}

			eventCode = parser.next();
		}
		return map;
	}
}
