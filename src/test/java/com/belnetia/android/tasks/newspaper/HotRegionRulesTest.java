/*
 * Calls LoadHotRegionTask's doInBackground and onPostExecute directly on the test thread. The app
 * is forced offline and Global.OFFLINE_LOAD_URL points at a chosen page. The tests check the toast
 * for a region with no data, the Excel shade screen, and the offline region lookup.
 */
package com.belnetia.android.tasks.newspaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belnetia.android.AppHost;
import com.belnetia.common.connection.ReadFactory;
import com.belnetia.common.connection.ReadStatus;
import com.belnetia.common.utils.Global;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules under the hot regions: no data, the excel shade content, and the offline lookup by region id.
 */
@RunWith(RobolectricTestRunner.class)
public class HotRegionRulesTest {

	/** A device that reaches no news server: the start's network check finds the app offline. */
	private static void device() {
		// Waits up to 10 s for the start's network check to report offline; the result of the wait
		// is not checked.
		new AppHost().waitFor(() -> ReadFactory.getInstance().getStatus() == ReadStatus.offline,
				10000);
	}

	@Test
	public void noDataToastsAndExcelShadeOpensItsPage() {
		device();
		// Offline, a page whose region file is missing has no data for the region.
		Global.OFFLINE_LOAD_URL = "/nowhere/A01.htm";
		ReadFactory.getInstance().setStatus(RuntimeEnvironment.getApplication(), ReadStatus.offline);
		android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup()
				.get();
		LoadHotRegionTask task = new LoadHotRegionTask();
		// Asks for region id 1 with zero sizes and feeds the result straight to onPostExecute. It
		// is expected to toast rather than open anything.
		task.onPostExecute(task.doInBackground(screen, "1", 0, 0, "", ""));
		assertEquals("当前无法查看该热区！", ShadowToast.getTextOfLatestToast());

		// Builds the result by hand, with a shade of type Excel. onPostExecute is expected to
		// start ExcelHotRegionActivity with the shade content as its url extra.
		Map<String, Object> excel = new HashMap<String, Object>();
		excel.put("mapRegion", new HashMap<String, Object>());
		Map<String, String> shade = new HashMap<String, String>();
		shade.put("shadeContent_type", "Excel");
		shade.put("shadeContent_content", "http://127.0.0.1/sheet.html");
		excel.put("mapShadeContent", shade);
		task.onPostExecute(excel);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ActivityController<LoadHotRegionTask.ExcelHotRegionActivity> sheet = Robolectric
				.buildActivity(LoadHotRegionTask.ExcelHotRegionActivity.class, intent).setup();
		assertEquals("http://127.0.0.1/sheet.html", intent.getStringExtra("url"));
		// The sheet screen's content view holds a WebView as its first child, and that WebView
		// loads the url.
		assertEquals("http://127.0.0.1/sheet.html", shadowOf(
				(WebView) ((android.view.ViewGroup) sheet.get().findViewById(android.R.id.content))
						.getChildAt(0)).getLastLoadedUrl());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void offlineRegionIsReadByIdFromThePagesXml() throws Exception {
		device();
		File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "A01.htm");
		// Only the xml is written, beside where A01.htm would be. It follows the
		// regions/regionData/region shape that the stub server puts in its plate zips.
		FileWriter xml = new FileWriter(new File(page.getParent(), "A01.xml"));
		xml.write("<regions><regionData><region><region_id>7</region_id><associateType>text"
				+ "</associateType></region></regionData><regionData><region><region_id>8"
				+ "</region_id><associateType>video</associateType></region></regionData></regions>");
		xml.close();
		Global.OFFLINE_LOAD_URL = page.getPath();
		ReadFactory.getInstance().setStatus(RuntimeEnvironment.getApplication(), ReadStatus.offline);
		Map<String, Object> region = new LoadHotRegionTask().doInBackground(
				RuntimeEnvironment.getApplication(), "8", 0, 0, "", "");
		assertEquals("video", ((Map<String, Object>) region.get("mapRegion")).get("associateType"));
	}
}
