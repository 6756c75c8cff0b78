/*
 * Downloads and unpacks a region resource archive from the URL in the first parameter into the
 * cache directory and reports the outcome as an Integer. The result is 1 only when the path
 * returned by the unzip helper ends with the file name taken from the URL; any exception or any
 * other path gives 0.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;

import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.Helpers;

import java.util.List;

/**
 * @ClassName: RegionResourceServiceLogic.java
 * @Description: 下载并解压区域资源文件，成功返回1，否则返回0
 */
public class RegionResourceServiceLogic extends AbstractServiceLogic {
	private static RegionResourceServiceLogic instance = new RegionResourceServiceLogic();

	private RegionResourceServiceLogic() {
	}

	public static RegionResourceServiceLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> params) {
		String srcUrl = params.get(0).toString();
		int result=0;
		String path = FileDirProvider.CACHE;
		try {
				Logger.debug("download region files url is : "+srcUrl);
				//加载所有区域文件。
				String downloadAbsoultPath=Helpers.unZipRegionFile(srcUrl,path);
				// For a URL ending in regions.zip, a returned path ending in regions.zip counts as
				// success.
				if(downloadAbsoultPath.endsWith(Helpers.getFileNameFromUrl(srcUrl))){
					result=1;
				}
		} catch (Exception e) {
			result=0;
			e.printStackTrace();
		}
		return result;
	}
}
