/*
 * Fetches the hot-region data for one region id and returns it as a parsed map, using a local XML
 * file as a cache. The shared instance's logic call first downloads the region XML into the
 * hot-region cache directory, but only when no file for that id exists yet. It then parses
 * whatever file is on disk with the region protocol parser. Download failures are printed and
 * swallowed; a missing file or an I/O or XML error while reading yields an empty map instead of an
 * exception.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;

import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.parser.newspaper.SearchRegionActionProtocol;
import com.belnetia.common.utils.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: HotRegionDataServiceLogic.java
 * @Description: 读取单张报纸的热区数据
 */
public class HotRegionDataServiceLogic extends AbstractServiceLogic {
	private static HotRegionDataServiceLogic instance = new HotRegionDataServiceLogic();

	private HotRegionDataServiceLogic() {
	}

	public static HotRegionDataServiceLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> params) {
		// The first parameter is the region id; it names the cache file, so id 42 maps to
		// hot_region_42.xml, and it is the single value for the request URL's # placeholder.
		String regionId = params.get(0).toString();
		String path = FileDirProvider.HOT_REGION_DATA_CACHE + "/"
				+ "hot_region_" + regionId + ".xml";
		try//第一步，从网络下载并存储
		{
			File f = new File(path);
			// The thrown RuntimeException is caught by its own handler below, which just ends the
			// download step, so an existing cache file is never refreshed here.
			if(f.exists()){//如果存在了，在此保存下载逻辑中，直接抛出异常，不进行更新
				throw new RuntimeException();
			}
			List<String> values = new ArrayList<String>();
			values.add(regionId);
			// The one-element list and the # template go to Helpers.combinaStr to build the
			// request URL; try-with-resources closes the response stream after writeFile copies it
			// to the cache path.
			try (InputStream in = handler.sendRequest(Helpers.combinaStr(AppNet.getLinkedNet()
					+ "/wendao/nav/searchRegionAction.action?regionId=#", values))) {
				Helpers.writeFile(in, path);
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even when the download was skipped or failed, so a previously cached file is still
		// served; with no file at all, the FileNotFoundException leads to the empty map below.
		try (InputStream is=new FileInputStream(new File(path)))//第二步，从存储中读取
		{
			return SearchRegionActionProtocol.getInstance().parse(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new HashMap<String, Object>();
	}
}
