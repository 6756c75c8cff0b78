/*
 * Runs DownloadThread directly against a local server and checks three things: the status stored
 * for each volume, the percentages reported to its delegate, and where plate zip entries are
 * unpacked. linkTo builds the app folders and points both server addresses at a base. run starts a
 * thread and waits for its end, and status reads the stored row back. One test uses AppHost's
 * server; the other runs its own HttpServer serving zips built in the test.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnetia.android.handler.db.DownloadHandler;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.tasks.download.DownloadThread;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.ServerURLProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.modules.ModuleManagerImple;
import com.belnetia.common.modules.system.SystemModule;
import com.belnetia.common.parser.newspaper.SearchPlateActionProtocol;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules beneath a volume's download: the status its row gets, progress as a share of ttSize,
 * and plate zips unpacked only inside the plate's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	/**
	 * The app's folders as the start makes them, and its server at base (the network check keeps
	 * it when no ping answers).
	 */
	private static void linkTo(String base) throws Exception {
		((SystemModule) ModuleManagerImple.getInstance().getModule(SystemModule.class)).createFS();
		// Both addresses are set, so whichever one the network check keeps leads to base.
		ServerURLProvider.CDMA_SERVER = base;
		ServerURLProvider.EVDO_SERVER = base;
		AppNet.detectLinkedNet(RuntimeEnvironment.getApplication());
	}

	/** Runs a download thread to its end; returns what its delegate was told. */
	private static List<String> run(AppHost host, String paper, String volume, boolean canceled) {
		// Synchronized because the delegate may run on another thread while the wait below reads
		// the list.
		List<String> told = Collections.synchronizedList(new ArrayList<String>());
		DownloadThread t = new DownloadThread();
		t.setPaperId(paper);
		t.setVolumelId(volume);
		t.setVolumelName("第" + volume + "期");
		t.setCanceled(canceled);
		t.setUiDelegate(new DownloadThread.DownloadDelegate() {
			public void onProgressUpdate(int percent) {
				told.add(percent + "%");
			}

			public void onDownloadSuccess() {
				told.add("success");
			}

			public void onDownloadFailure() {
				told.add("failure");
			}
		});
		t.start();
		// Both conditions are needed: a finished thread alone does not show that its end was
		// reported. The wait gives up after 20000 ms.
		assertTrue(host.waitFor(() -> !t.isAlive() && (told.contains("success")
				|| told.contains("failure")), 20000));
		return told;
	}

	/**
	 * A Download carrying only the two ids is the lookup key for the stored row.
	 */
	private static int status(int paper, int volume) {
		Download d = new Download();
		d.setPaperId(paper);
		d.setVolumelId(volume);
		return DownloadHandler.getInstance().query(d).getStatus();
	}

	@Test
	public void statusAndProgressFromTtSize() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		linkTo(AppHost.server.baseUrl());

		// Done: status 2; the percent counts plates and region files against ttSize, so it
		// stands at fSize / ttSize when the plates are done and ends at 100.
		List<String> told = run(host, "2", "2002", false);
		assertEquals("success", told.get(told.size() - 1));
		assertEquals(2, status(2, 2002));
		Map<String, Object> xml = SearchPlateActionProtocol.getInstance().parse(new FileInputStream(
				FileDirProvider.DOWNLOAD_CENTER + "/2/2002.xml"));
		long tt = Long.parseLong(xml.get("ttSize").toString());
		long plates = Long.parseLong(xml.get("fSize").toString());
		// plates * 100 / tt is long integer division with the multiply first. For example, fSize
		// 600 and ttSize 800 give 60000 / 800 = 75, so "75%" must be among the reports.
		assertTrue(told.toString(), told.contains(plates * 100 / tt + "%"));
		assertEquals("100%", told.get(told.size() - 2));
		// Starts at 1 and stops before the last entry, "success". Each percent is compared with
		// the one before it and must be strictly larger.
		for (int i = 1; i < told.size() - 1; i++) {
			assertTrue(told.toString(), Integer.parseInt(told.get(i).replace("%", "")) > Integer
					.parseInt(told.get(i - 1).replace("%", "")));
		}
		assertTrue(new File(FileDirProvider.DOWNLOAD_CENTER, "2/2002/20023/A03.htm").exists());

		// A volume the server doesn't know (404): status 3.
		assertEquals(List.of("failure"), run(host, "2", "9999", false));
		assertEquals(3, status(2, 9999));
		// Cancelled: failure told, the row stays at 1 (the exit path's clearDownloadTask makes it 3).
		assertEquals(List.of("failure"), run(host, "2", "2001", true));
		assertEquals(1, status(2, 2001));
	}

	@Test
	public void plateZipEntriesLeavingThePlateFolderAreSkipped() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build base.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		// One entry stays in the plate folder 71, one climbs to a sibling folder 71x beside it,
		// and one climbs two levels to the paper folder 7.
		byte[] plate = zip("A01.htm", "../71x/A01.htm", "../../out.htm");
		byte[] region = zip("regionFiles/r.txt");
		// ttSize and fSize both equal the plate zip's length, so the plate alone makes up the
		// whole total.
		String xml = "<contact><plates><plate><id>71</id><name>A01</name><path>" + base
				+ "/A01</path></plate></plates><regionSrc>" + base + "/region.zip</regionSrc>"
				+ "<ttSize>" + plate.length + "</ttSize><fSize>" + plate.length + "</fSize></contact>";
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Paths ending in .action get the XML, /A01.down.zip gets the plate zip, and every
			// other path gets the region zip.
			byte[] body = path.endsWith(".action") ? xml.getBytes("UTF-8")
					: path.equals("/A01.down.zip") ? plate : region;
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		// The finally block stops the server even when an assertion fails.
		try {
			AppHost host = new AppHost();
			linkTo(base);
			List<String> told = run(host, "7", "70", false);
			assertEquals("success", told.get(told.size() - 1));
			File volume = new File(FileDirProvider.DOWNLOAD_CENTER, "7/70");
			assertTrue(new File(volume, "71/A01.htm").exists());
			assertFalse(new File(volume, "71x").exists());
			assertFalse(new File(FileDirProvider.DOWNLOAD_CENTER, "7/out.htm").exists());
		} finally {
			http.stop(0);
		}
	}

	private static byte[] zip(String... names) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Each entry's content is its own name. try-with-resources closes the stream, writing the
		// zip's end records before the bytes are read.
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			for (String name : names) {
				z.putNextEntry(new ZipEntry(name));
				z.write(name.getBytes("UTF-8"));
				z.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
