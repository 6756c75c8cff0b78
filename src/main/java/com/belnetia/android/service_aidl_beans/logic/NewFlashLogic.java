/*
 * Loads the news-flash list by filling the NEW_FLASH template with the caller's parameters,
 * prefixing the AppNet base address, and parsing the response with the flash list protocol parser.
 * It works like the flash detail logic: one shared instance, no caching, and every exception
 * printed and swallowed so that the returned map is null on failure.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;

import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.common.RequestURLProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.parser.newspaperexpress.NewFlashActionProtocol;
import com.belnetia.common.utils.Helpers;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * @ClassName:  NewFlashLogic   
 * @Description: 快讯数据读取逻辑处理
 */
public class NewFlashLogic extends AbstractServiceLogic {
	private static NewFlashLogic instance = new NewFlashLogic();

	private NewFlashLogic() {
	}

	public static NewFlashLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> params) {
		Map<String, Object> datas = null;
		try {
			// params is used unchanged as the substitution list, so the caller must supply values
			// in the order the NEW_FLASH template expects.
			InputStream is = handler.sendRequest(AppNet.getLinkedNet()
					+ Helpers.combinaStr(RequestURLProvider.NEW_FLASH, (List) params));
			datas = NewFlashActionProtocol.getInstance().parse(is);
			if (is != null) {
				is.close();
			}
		} catch (ConnectionException e) {//处理连接异常
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
}
