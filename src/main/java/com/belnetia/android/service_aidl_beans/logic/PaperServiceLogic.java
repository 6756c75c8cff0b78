/*
 * Fetches the product details for one product code, given as the first parameter, from the product
 * query endpoint and parses them with the paper protocol parser. A null response stream yields
 * null, while any exception is printed and replaced by an empty map, so callers see two different
 * empty results depending on how the request failed.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;

import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.parser.newspaper.LoadPaperActionProtocol;
import com.belnetia.common.utils.Helpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: PaperServiceLogic.java
 * @Description: 指定报纸的服务逻辑类
 */
public class PaperServiceLogic extends AbstractServiceLogic {
	private static PaperServiceLogic instance = new PaperServiceLogic();

	private PaperServiceLogic() {
	}

	public static PaperServiceLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> params) {
		Map<String, Object> dataMap = null;
		try {
			List<String> values = new ArrayList<String>();
			values.add(params.get(0).toString());
			InputStream in = handler
					.sendRequest(Helpers
									.combinaStr(
											AppNet.getLinkedNet()
											+ "/wendao/custombuilt/queryProductByProductCodeAction.action?productCode=#",
											values));
			if (in != null) {
				dataMap = LoadPaperActionProtocol.getInstance().parse(in);
				in.close();
			}

		} catch (Exception e) {
			dataMap = new HashMap<String, Object>();
			e.printStackTrace();
		}
		return dataMap;
	}
}
