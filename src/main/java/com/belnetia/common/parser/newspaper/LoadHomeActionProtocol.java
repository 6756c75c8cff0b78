/*
 * Parses home-page XML into a map created at the contact element. The map gets a products list of
 * Paper objects and the serialId text. Fields fill the current Paper only while isProduct is true.
 * isProduct is set at a product start and cleared at its end or at a serialId element. Papers are
 * added on their end tag, the list is stored when products closes, and serialId is stored only
 * when contact closes. Without contact the result is null.
 */
package com.belnetia.common.parser.newspaper;

import android.util.Xml;

import com.belnetia.android.service_aidl_beans.Paper;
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
 * 用于解析从服务器上获取的首页数据的xml数据，并将其封装成Map返回, 不处理产品简介
 */
public class LoadHomeActionProtocol implements XMLProtocal {

	private LoadHomeActionProtocol() {
	}

	private static LoadHomeActionProtocol instance = new LoadHomeActionProtocol();

	public static LoadHomeActionProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in)
			throws XmlPullParserException, IOException {

		// 将序列化好的数据返回给客户端
		Map<String, Object> data = null;
		// Guards product fields so an id or name outside a product is ignored.
		boolean isProduct = false;
		List<Paper> papers = null;
		Paper paper = null;
		String serialId = null;

		// 默认用UTF-8进行解码
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");

		// 起始事件如文档开始DCOUMENT、元素开始ELEMENT
		int eventCode = parser.getEventType();
		String tag;
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			// getName is null for text events; the comparisons below are written as
			// literal.equals(tag), so a null tag matches nothing.
			tag = parser.getName();
			switch (eventCode) {

			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:

				// 需要把tag做成常量，简化起来也可以不做
				if ("contact".equals(tag)) {
					data = new HashMap<String, Object>();
				}

				if ("serialId".equals(tag)) {
					serialId = parser.nextText();
					// A serialId inside a product stops that product's later fields from being
					// read until the next product start.
					isProduct = false;
				}

				if ("products".equals(tag)) {
					papers = new ArrayList<Paper>();
				}

				if ("product".equals(tag)) {
					paper = new Paper();
					isProduct = true;
				}

				// The product start event also enters this block, but "product" matches no field
				// name.
				if (isProduct) {
					if ("id".equals(tag)) {
						// Integer.valueOf throws NumberFormatException for text such as "" or
						// "12a", and that exception leaves parse.
						paper.id = Integer.valueOf(parser.nextText());
					} else if ("name".equals(tag)) {
						paper.name = parser.nextText();
					} else if ("pay".equals(tag)) {
						paper.pay = Integer.valueOf(parser.nextText());
					} else if ("volumelId".equals(tag)) {
						paper.volumelId = parser.nextText();
					} else if ("volumelName".equals(tag)) {
						paper.volumelName = parser.nextText();
					} else if ("printingDate".equals(tag)) {
						paper.printingDate = parser.nextText();
					} else if ("headline".equals(tag)) {
						paper.headline = parser.nextText();
					} else if ("isExistRegion".equals(tag)) {
						paper.isExistRegion = Integer.valueOf(parser.nextText());
					} else if ("plateNum".equals(tag)) {
						paper.plateNum = Integer.valueOf(parser.nextText());
					} else if ("type".equals(tag)) {
						paper.type = Integer.valueOf(parser.nextText());
					} else if ("facepath".equals(tag)) {
						paper.facepath = parser.nextText();
					} else if ("facepathPhone".equals(tag)) {
						paper.facepathPhone = parser.nextText();
					} else if ("facepathIos".equals(tag)) {
						paper.facepathIos = parser.nextText();
					} else if ("facepathPad".equals(tag)) {
						paper.facepathPad = parser.nextText();
					}
				}
				break;

			case XmlPullParser.END_TAG:
				if ("product".equals(tag)) {
					isProduct = false;
					// Only products that reach their end tag are added.
					papers.add(paper);
				}

				// 取出数据分别放到Map中
				if ("products".equals(tag)) {
					data.put("products", papers);
				}
				if ("contact".equals(tag)) {
					// Input that ends before contact closes has no serialId key.
					data.put("serialId", serialId);
				}

				break;

			case XmlPullParser.END_DOCUMENT:
				break;
			default:
				break;
			}
			eventCode = parser.next();
		}
		return data;

	}
}
