/*
 * Drives the settings screen's clear-cache action end to end. It checks the progress dialog, the
 * toast, the removed cache folder and the emptied region preference.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.belnetia.android.app.BaseActivity;
import com.belnetia.android.preferences.Preferences;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.modules.system.SystemModule;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Clear cache: 设置 → 清理缓存 (SystemModule.clearCache): progress, the cache folder and the region
 * preference gone, 清除完毕.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ClearCacheTest {

	@Test
	public void clearCacheRemovesTheCacheFolder() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.toWelcome();
		// The folders exist once the welcome screen is reached; the region source is set so that
		// its clearing can be seen.
		assertTrue(new File(FileDirProvider.PREVIEW).isDirectory());
		Preferences.setRegionSrc(BaseActivity.mPrefs, "http://x/region_1.zip");
		host.tap("设置");
		host.settle();
		// Drains earlier toasts, so the wait below only sees ones raised after the tap.
		host.newToasts();
		host.tap("清理缓存");
		// The progress dialog is already up before any settling.
		assertTrue(host.dialog() instanceof ProgressDialog);
		assertTrue(host.texts().contains("正在清理..."));
		assertTrue(host.waitFor(() -> host.newToasts().contains("清除完毕"), 10000));
		host.settle();
		// Once the toast is seen and work has settled, the dialog is gone.
		assertEquals(null, host.dialog());
		assertFalse(new File(FileDirProvider.CACHE).exists());
		assertEquals("", Preferences.getRegionSrc(BaseActivity.mPrefs));
		// The worker that toasted ends.
		assertTrue(host.waitFor(() -> !AppHost.runsIn(SystemModule.class), 6000));
	}
}
