/*
 * Calls the login and update-check logic directly, without the UI. setUp starts the server, builds
 * an AppHost and runs AppNet.detectLinkedNet before each test. The login test shows that the plain
 * password succeeds with the server's address and customer file URL, while its MD5 hex fails. The
 * update test changes the installed versionCode through Robolectric's package manager and expects
 * an offer and a notification only below the server's version.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.belnetia.android.service_aidl_beans.logic.DetectAppUpdateLogic;
import com.belnetia.android.service_aidl_beans.logic.UserAuthLogic;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.utils.Helpers;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules beneath the enterprise login and the update check: the login sends the password's MD5 hex; an update is offered
 * only when the server's version is above the manifest's versionCode.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		new AppHost();
		app = RuntimeEnvironment.getApplication();
		AppNet.detectLinkedNet(app);
	}

	@Test
	public void loginSendsThePasswordsMd5Hex() {
		Map<?, ?> right = (Map<?, ?>) UserAuthLogic.getInstance().logic(app, List.of("demo", "demo123"));
		assertNull(right.get("errorMesg"));
		assertEquals(AppHost.server.baseUrl(), right.get("ip"));
		assertTrue(right.get("suc").toString().startsWith(AppHost.server.baseUrl() + "/customer/demo.xml"));
		// The hex itself is no password: it is hashed again on the way.
		Map<?, ?> hashed = (Map<?, ?>) UserAuthLogic.getInstance().logic(app,
				List.of("demo", Helpers.MD5("demo123")));
		// Sending demo123's hex as the password fails, which shows the logic hashes whatever
		// password it is given.
		assertNotNull(hashed.get("errorMesg"));
	}

	@Test
	public void updateOfferedOnlyBelowTheServersVersion() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// versionCode 2 and then 3 both return an empty list and post no notification; only 1, set
		// below, gets the offer.
		versionCode(2);
		assertEquals(List.of(), DetectAppUpdateLogic.getInstance().logic(app, null));
		versionCode(3);
		assertEquals(List.of(), DetectAppUpdateLogic.getInstance().logic(app, null));
		assertEquals(0, shadowOf(nm).size());
		versionCode(1);
		List<?> data = (List<?>) DetectAppUpdateLogic.getInstance().logic(app, null);
		// The offer comes as two entries: a map whose messages list holds three items, then a map
		// giving newVersion as the string 2.
		assertEquals(3, ((List<?>) ((Map<?, ?>) data.get(0)).get("messages")).size());
		assertEquals(Map.of("newVersion", "2"), data.get(1));
		// The notification is fetched by id 8, the id it is posted under.
		assertEquals("发现新版本，建议立即更新使用。", shadowOf(nm).getNotification(8).extras
				.getCharSequence("android.text").toString());
	}

	/**
	 * Sets the versionCode Robolectric reports for the app's own package, the value the update
	 * logic compares with the server's version.
	 */
	private void versionCode(int code) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
	}
}
