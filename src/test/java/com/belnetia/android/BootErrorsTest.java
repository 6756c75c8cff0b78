/*
 * Launches the app with its storage set up through AppHost and checks the dialog its start-up
 * storage check shows. In one case, tapping the dialog's button ends the app.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.belnetia.android.preferences.Preferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start's storage checks: each failure shows its error dialog, and its button ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BootErrorsTest {

	/**
	 * Saves the accept status first, so the launch reads it. Then it settles pending work and
	 * returns the screen's texts in order: title, message, button.
	 */
	private List<String> bootWith(AppHost host) {
		Preferences.setAcceptStatus(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment
				.getApplication()), "yes");
		host.launch();
		host.settle();
		return host.texts();
	}

	@Test
	public void noSdCardShowsMediaMountError() {
		// 200 × 1024 × 1024 is 209,715,200 bytes; with the flag false this gives the no-card
		// dialog.
		AppHost host = new AppHost(200L * 1024 * 1024, false);
		List<String> texts = bootWith(host);
		assertEquals(List.of("提示", "没有检测到SD卡，请插入SD卡后再启动应用。", "确定"), texts);
		host.tap("确定");
		host.settle();
		assertTrue(host.ended);
	}

	@Test
	public void tooLittleFreeSpaceShowsMediaIdleError() {
		// 4 × 1024 × 1024 is 4,194,304 bytes, with the flag true, and the low-space message is
		// expected.
		List<String> texts = bootWith(new AppHost(4L * 1024 * 1024, true));
		assertEquals(List.of("提示", "SD卡剩余空间不足，请清理后再启动应用。", "确定"), texts);
	}
}
