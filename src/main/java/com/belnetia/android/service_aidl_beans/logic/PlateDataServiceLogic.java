/*
 * Returns the page-layout data of one volume of a paper, caching the XML under the download
 * directory by paper id and volume id. The first step downloads only when the cache file is
 * absent. The second step parses whatever file exists with the plate protocol parser, so a cached
 * file is served even offline. Download errors are printed and ignored; a missing file or an I/O
 * or XML error in the second step produces an empty map.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;

import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.parser.newspaper.SearchPlateActionProtocol;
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
 * @ClassName: PlateDataServiceLogic.java
 * @Description: 读取版面数据
 */
public class PlateDataServiceLogic extends AbstractServiceLogic {
	private static PlateDataServiceLogic instance = new PlateDataServiceLogic();

	private PlateDataServiceLogic() {
	}

	public static PlateDataServiceLogic getInstance() {
		return instance;
	}

	/**
	 * 版面接口数据保存，采用与区域接口同样的处理逻辑。
	 */
	@Override
	public Object logic(Context context, List<?> params) {
		String paperId=params.get(0).toString();
		String volumelId=params.get(1).toString();
		// For paper 7 and volume 3 the cache file is DOWNLOAD/7/3.xml; the home-page list logic
		// deletes this whole directory after each successful refresh.
		String path = FileDirProvider.DOWNLOAD + "/"+ paperId +"/"+ volumelId + ".xml";
		
		try//第一步，从网络下载并存储
		{
			File f = new File(path);
			if(f.exists()){//如果存在了，在此保存下载逻辑中，直接抛出异常，不进行更新
				// Caught by the RuntimeException handler below, which just ends the download step
				// and leaves the existing file as it is.
				throw new RuntimeException();
			}
			List<String> values = new ArrayList<String>();
			values.add(paperId);
			values.add(volumelId);
			// paperId and volumelId fill the productId and volumelId placeholders, in that order.
			InputStream in = handler.sendRequest(Helpers.combinaStr(AppNet.getLinkedNet()
					+ "/wendao/nav/searchPlateAction.action?productId=#&volumelId=#", values));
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
			// Reached whether or not the download ran, so the parser always reads from disk, never
			// directly from the network stream.
			InputStream is=new FileInputStream(new File(path));
			Map<String,Object> map=SearchPlateActionProtocol.getInstance().parse(is);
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
