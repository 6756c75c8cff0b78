/*
 * Returns the parsed second-home data for one paper issue, caching the server's XML under the
 * download directory as paperId/volumelId.xml. When that file already exists the request is
 * skipped; otherwise the response for the paper is written there. Either way, the file is then
 * parsed. Any failure to download or parse still yields a map, empty if nothing could be read.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;

import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.parser.newspaper.LoadSecondHomeActionProtocol;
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

public class DefaultPlateDataServiceLogic extends AbstractServiceLogic {

	private static DefaultPlateDataServiceLogic instance = new DefaultPlateDataServiceLogic();
	
	private DefaultPlateDataServiceLogic(){ super(); }
	
	public static DefaultPlateDataServiceLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> param) {
		
		Object ret = null;
		
		// Expects a list of at least two items: index 0 is the paper id and index 1 the issue id.
		String paperId = param.get(0).toString();
		String volumelId = param.get(1).toString();
		
		String path = FileDirProvider.DOWNLOAD+"/"+paperId+"/"+volumelId+".xml";
		try {
			
			// 已有缓存文件时跳过下载
			File f = new File(path);
			if(f.exists()){
				// Throwing here jumps to the RuntimeException catch, which skips the download and
				// falls through to parsing the cached file.
				throw new RuntimeException();
			}
			
			List<String> params = new ArrayList<String>();
			params.add(paperId);
			// Only the paper id is sent to the server; the issue id only names the cache file.
			InputStream is = handler.sendRequest(
					Helpers.combinaStr(
							AppNet.getLinkedNet()+"/wendao/nav/loadSecondHomeAction.action?productId=#&isNew=1",
							params));
			Helpers.writeFile(is, path);
			if(is != null)is.close();
			
		}catch(ConnectionException e){
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		try {
			InputStream is = new FileInputStream(new File(path));
			ret = LoadSecondHomeActionProtocol.getInstance().parse(is);
			if(is != null)is.close();
			return ret;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ret = new HashMap<String, Object>();
		return ret;
		
	}

}
