/*
 * Requests the detail of one news flash and parses the response into a map with the flash detail
 * protocol parser. The caller's parameters go in order into the NEW_FLASH_DETAIL template, and the
 * result is prefixed with the current base address from AppNet. Any exception is printed and
 * swallowed, so the result is null on failure.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;

import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.common.RequestURLProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.parser.newspaperexpress.NewFlashDetailActionProtocol;
import com.belnetia.common.utils.Helpers;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName:NewFlashDetailLogic.java
 * @Description: 快讯详情服务逻辑
 */
public class NewFlashDetailLogic extends AbstractServiceLogic {
	private static NewFlashDetailLogic instance = new NewFlashDetailLogic();

	private NewFlashDetailLogic() {
	}

	public static NewFlashDetailLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> params) {
		Map<String, Object> datas = null;
		try {
			// Only the path template receives the parameters, because the base address is
			// concatenated after combinaStr runs; the raw List cast lets the wildcard list be
			// passed through unchanged.
			InputStream is = handler.sendRequest(AppNet.getLinkedNet()
					+ Helpers.combinaStr(RequestURLProvider.NEW_FLASH_DETAIL, (List) params));
			datas = NewFlashDetailActionProtocol.getInstance().parse(is);
			if (is != null) {
				is.close();
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
}
