/*
 * Fetches hot-region data for preview, downloading fresh XML from the preview region endpoint on
 * every call before reading it. It uses the same cache file name as the regular hot-region loader,
 * hot_region_<id>.xml, so both share one cache entry per region id, and the regular loader reads
 * that file without downloading again. The file is parsed with the same region protocol parser.
 * Download errors are printed and ignored, and read errors fall back to an empty map.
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
 * 
 * @ClassName:PreviewHotRegionDataServiceLogic.java
 * @Description: 用于预览-->热区数据读取，每次都从网络下载
 */
public class PreviewHotRegionDataServiceLogic extends AbstractServiceLogic {
	private static PreviewHotRegionDataServiceLogic instance = new PreviewHotRegionDataServiceLogic();

	private PreviewHotRegionDataServiceLogic() {
	}

	public static PreviewHotRegionDataServiceLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> params) {
		String regionId = params.get(0).toString();
		String path = FileDirProvider.HOT_REGION_DATA_CACHE + "/"
				+ "hot_region_" + regionId + ".xml";
		try//第一步，从网络下载并存储
		{
			// There is no existence check here, which is what makes every call hit the network.
			File f = new File(path);//不做存在判断，每次都进行下载
			
			List<String> values = new ArrayList<String>();
			values.add(regionId);
			InputStream in = handler.sendRequest(Helpers.combinaStr(AppNet.getLinkedNet()
					+ "/wendao/nav/searchPreviewRegionAction.action?regionId=#", values));
			Helpers.writeFile(in, path);
			if (in != null) {
				in.close();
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
		
		try//第二步，从存储中读取
		{
			// If the download failed, an older file left by either loader is still parsed.
			InputStream is=new FileInputStream(new File(path));
			Map<String,Object> map=SearchRegionActionProtocol.getInstance().parse(is);
			if(is!=null){
				is.close();
			}
			return map;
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
