/*
 * Reads a single flash article from XML into a FlashArticle, taking image, title, contents and
 * date from the matching start tags at any depth. A null stream gives null. Otherwise the bean is
 * returned with any missing fields left unset.
 */
package com.belnetia.common.parser.newspaperexpress;

import android.util.Xml;

import com.belnetia.android.service_aidl_beans.FlashArticle;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoadFlashDetailProtocol {
	public static LoadFlashDetailProtocol instance = new LoadFlashDetailProtocol();
	
	public static LoadFlashDetailProtocol getInstance() {
		return instance;
	}
	
	public FlashArticle parse(InputStream in) throws XmlPullParserException, IOException {
		if (in == null) {
			return null;
		}
		FlashArticle flashArticle = new FlashArticle();
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");
		int eventCode = parser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			// getName is null for non-tag events such as text, but tag is only dereferenced in the
			// START_TAG branch.
			String tag = parser.getName();
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				if (tag.equals("image")){
					// For an empty element such as <image/>, nextTag steps to its end tag without
					// reading text, so the field keeps its previous value.
					if(!parser.isEmptyElementTag()){
						flashArticle.setImage(parser.nextText());
					}else{
						parser.nextTag();
					}
				}
				// These are separate ifs rather than an else chain, but tag keeps the name it had
				// when the event started, so at most one of them matches per event.
				if (tag.equals("title")) {
					if(!parser.isEmptyElementTag()){
						flashArticle.setTitle(parser.nextText());
					}else{
						parser.nextTag();
					}
				}
				if(tag.equals("contents")) {
					if(!parser.isEmptyElementTag()){
						flashArticle.setContents(parser.nextText());
					}else{
						parser.nextTag();
					}
				}
				if(tag.equals("date")) {
					if(!parser.isEmptyElementTag()){
						flashArticle.setDate(parser.nextText());
					}else{
						parser.nextTag();
					}
				}
				
				break;
				
			default:
				break;
			}
			eventCode = parser.next();
		}
		return flashArticle;
	}
}
