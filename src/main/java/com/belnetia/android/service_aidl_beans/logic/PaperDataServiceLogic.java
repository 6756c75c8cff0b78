/*
 * Builds the home-page product list, preferring fresh server data and falling back to the local
 * paper database. The request carries the stored serial id and four fixed product codes. A
 * non-empty parsed reply replaces all stored papers, saves any returned serial id into shared
 * preferences, and starts a background thread that deletes the download directory. When the
 * request fails or returns an empty map, the papers already in the database are returned under the
 * products key instead.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belnetia.android.handler.db.PaperHandler;
import com.belnetia.android.preferences.Preferences;
import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.parser.newspaper.LoadHomeActionProtocol;
import com.belnetia.common.utils.Helpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: PaperDataServiceLogic.java
 * @Description: 读取前端首页的产品数据
 */
public class PaperDataServiceLogic extends AbstractServiceLogic {
	private static PaperDataServiceLogic instance = new PaperDataServiceLogic();

	private PaperDataServiceLogic() {
	}

	public static PaperDataServiceLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> params) {
		Map<String, Object> dataMap = null;
		/**
		 * 第一步：获取序列号serialId。
		 */
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The stored serial id fills the first # of the request, so the server receives the id
		// saved by the last successful update.
		String serialIdValueStr = Preferences.getSerialId(pref);

		// 如果有联网，则通过接口获取报纸列表；
		// 如果无网络或没有取到数据，则直接从本地取。

		try {

			List<String> values = new ArrayList<String>();
			values.add(serialIdValueStr);
			// These four codes fill the four productCode placeholders in order, after the serial
			// id.
			values.add("zjkrb");
			values.add("zjkwb");
			values.add("xqbzk");
			values.add("ltt");
			InputStream in = handler
					.sendRequest(Helpers
									.combinaStr(
											AppNet.getLinkedNet()
											+ "/wendao/nav/loadCustomProList.action?terminalInfo=@android&serialId=#&productCode=#&productCode=#&productCode=#&productCode=#",
											values));
			// A null stream leaves dataMap null, which sends the finally block down the
			// local-database path.
			if (in != null) {
				dataMap = LoadHomeActionProtocol.getInstance().parse(in);
				in.close();
			}
		} catch (Exception e) {
			dataMap = null;
			e.printStackTrace();
		} finally {
			// ===以下处理同一份数据的网络读取和本地读取===//
			if (dataMap!=null && dataMap.size() != 0) {//能联网且请求到了数据
				// The table is cleared before inserting, so if the reply carries no products the
				// stored list ends up empty.
				PaperHandler.getInstance().clear();
				// 取出产品列表存储进本地保存
				List<Paper> papers = (List<Paper>) dataMap.get("products");
				
				if (papers != null && papers.size() != 0) {
					for (int i = 0; i < papers.size(); i++) {
						PaperHandler.getInstance().add(papers.get(i));
					}
				}
				// 本地序列号处理
				String newSerialId = (String) dataMap.get("serialId");
				if (newSerialId != null) {
					Preferences.setSerialId(PreferenceManager
							.getDefaultSharedPreferences(context), newSerialId);
				}
				//更新成功之后，清除旧的报纸数据
				new Thread() {
					@Override
					public void run() {
						Helpers.deleteDir(new File(FileDirProvider.DOWNLOAD));
					}
				}.start();
			} else//无网络或没有请求到数据
			{
				// 直接从本地取
				List<Paper> papers = PaperHandler.getInstance().queryAll();
				// If the database is empty as well, the method returns what dataMap already held:
				// null, or the empty map from the server.
				if (papers != null && papers.size() != 0) {
					dataMap = new HashMap<String, Object>();
					dataMap.put("products", papers);
				}
			}
		}
		return dataMap;
	}
}
