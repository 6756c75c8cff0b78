/*
 * Checks two data rules without the UI. SearchPlateActionProtocol parses a live plate request into
 * volumes, plates, a region zip and a total size. PaperDataServiceLogic, once the server is
 * stopped, returns the same paper list it gave while online. Each test starts the server and
 * builds an AppHost before reaching the app's singletons.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.service_aidl_beans.Plate;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.android.service_aidl_beans.logic.PaperDataServiceLogic;
import com.belnetia.common.modules.ModuleManagerImple;
import com.belnetia.common.modules.connect.ConnectionHandler;
import com.belnetia.common.modules.connect.ConnectionModule;
import com.belnetia.common.parser.newspaper.SearchPlateActionProtocol;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules reading rests on: the plate parser on a real answer, and the paper list kept for when
 * the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {

	@SuppressWarnings("unchecked")
	@Test
	public void plateAnswerGivesVolumesPlatesAndDownloadSizes() throws Exception {
		AppHost.startServer();
		// The host is built only for what its construction sets up; the instance is not kept.
		new AppHost();
		ConnectionHandler http = (ConnectionHandler) ModuleManagerImple.getInstance().getModule(
				ConnectionModule.class);
		Map<String, Object> plates = SearchPlateActionProtocol.getInstance().parse(http.sendRequest(
				AppHost.server.baseUrl() + "/wendao/nav/searchPlateAction.action?productId=2&volumelId=2001"));
		List<Volumel> volumels = (List<Volumel>) plates.get("listVolumel");
		assertEquals("第2001期", volumels.get(0).getName());
		List<Plate> list = (List<Plate>) plates.get("listPlates");
		assertEquals(2, list.size());
		assertEquals("民生", list.get(1).getSubject().getName());
		// regionSrc is checked by its ending only, so any prefix before the zip name passes.
		assertTrue(plates.get("regionSrc").toString().endsWith("region_2001.zip"));
		// ttSize is parsed from its string form, whatever type the map holds, and any positive
		// size passes.
		assertTrue(Long.parseLong(plates.get("ttSize").toString()) > 0);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void papersStoredLastTimeShowWhenTheServerIsDown() throws Exception {
		AppHost.startServer();
		new AppHost();
		Map<String, Object> online = (Map<String, Object>) PaperDataServiceLogic.getInstance()
				.logic(RuntimeEnvironment.getApplication(), null);
		// Stopping the server and nulling the field leaves the second call unable to reach it, so
		// its list must come from what the first call kept.
		AppHost.server.stop();
		AppHost.server = null;
		Map<String, Object> offline = (Map<String, Object>) PaperDataServiceLogic.getInstance()
				.logic(RuntimeEnvironment.getApplication(), null);
		assertEquals(names(online), names(offline));
		assertEquals(List.of("张家口日报", "张家口晚报"), names(offline));
	}

	/**
	 * Collects the name of each Paper under products in list order; a map without products throws
	 * a NullPointerException in the loop.
	 */
	private static List<String> names(Map<String, Object> data) {
		List<String> names = new java.util.ArrayList<String>();
		for (Object p : (List<?>) data.get("products")) {
			names.add(((Paper) p).name);
		}
		return names;
	}
}
