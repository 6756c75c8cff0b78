package com.belnetia.common.parser.newspaper;

import com.belnetia.common.parser.XMLProtocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析某份报刊的默认期首页（/wendao/nav/loadSecondHomeAction.action?productId=#&isNew=1）：
 * 期刊列表（第一项为默认期）、默认期的版面列表及区域文件包地址。
 * 
 * The answer uses the plate-list tags of SearchPlateActionProtocol and is cached at the same path
 * (DOWNLOAD/paperId/volumelId.xml) as that volume's plate list, so either parser may later read
 * the file the other one was fed. Parsing is therefore done by SearchPlateActionProtocol; the map
 * holds "listVolumel", "listPlates" and "regionSrc" (which the caller requires).
 */
public class LoadSecondHomeActionProtocol implements XMLProtocal {

	private static LoadSecondHomeActionProtocol instance = new LoadSecondHomeActionProtocol();

	private LoadSecondHomeActionProtocol() {
	}

	public static LoadSecondHomeActionProtocol getInstance() {
		return instance;
	}

	@Override
	public Map<String, Object> parse(InputStream in)
			throws XmlPullParserException, IOException {
		return SearchPlateActionProtocol.getInstance().parse(in);
	}
}
