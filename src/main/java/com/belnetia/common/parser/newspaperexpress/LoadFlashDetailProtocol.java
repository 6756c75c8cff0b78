package com.belnetia.common.parser.newspaperexpress;

import android.util.Xml;

import com.belnetia.android.service_aidl_beans.FlashArticle;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses one flash article. It returns null only for a null stream; otherwise it returns an
 * article whose fields stay unset when their tags are absent.
 */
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
		
		XmlPullParser AdParser = Xml.newPullParser();
		AdParser.setInput(in, "utf-8");
		int eventCode = AdParser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			// getName() is read on every event but is used only in the START_TAG case, where it is
			// a tag name.
			String tag = AdParser.getName();
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				if (tag.equals("image")){
					// An empty element such as <image/> leaves the field unset. nextTag() moves
					// onto its end tag instead of reading text.
					if(!AdParser.isEmptyElementTag()){
						flashArticle.setImage(AdParser.nextText());
					}else{
						AdParser.nextTag();
					}
				}
				if (tag.equals("title")) {
					if(!AdParser.isEmptyElementTag()){
						flashArticle.setTitle(AdParser.nextText());
					}else{
						AdParser.nextTag();
					}
				}
				if(tag.equals("contents")) {
					if(!AdParser.isEmptyElementTag()){
						flashArticle.setContents(AdParser.nextText());
					}else{
						AdParser.nextTag();
					}
				}
				if(tag.equals("date")) {
					if(!AdParser.isEmptyElementTag()){
						flashArticle.setDate(AdParser.nextText());
					}else{
						AdParser.nextTag();
					}
				}
				
				break;
				
			default:
				break;
			}
			eventCode = AdParser.next();
		}
		return flashArticle;
	}
}
