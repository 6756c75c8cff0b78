package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.belnetia.common.FileDirProvider;
import com.belnetia.common.modules.system.MenuFactory;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Update check: the silent check 10 s after start, then 设置 → 检查更新 (MenuFactory.detectAppUpdate →
 * SystemModule → DetectAppUpdateLogic): no newer version → toast; the server's version 2 above
 * the manifest's 1 → the release notes dialog → 立即更新 → ZChatService downloads the APK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UpdateCheckTest {

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		host.toWelcome();
		// The boot receiver's check only notifies.
		assertTrue(host.waitFor(() -> shadowOf(nm).getNotification(8) != null, 20000));
		assertNull(host.dialog());
		assertEquals("发现新版本，建议立即更新使用。", text(nm));
		nm.cancelAll();

		host.tap("设置");
		host.settle();
		host.newToasts();
		versionCode(app, 2);
		host.tap("检查更新");
		assertTrue(host.waitFor(() -> host.newToasts().contains("当前已是最新版本"), 10000));
		assertNull(host.dialog());
		// The check's worker ends once its toast has gone.
		assertTrue(host.waitFor(() -> !AppHost.runsIn(MenuFactory.class), 6000));

		versionCode(app, 1);
		host.tap("检查更新");
		assertTrue(host.waitFor(() -> host.dialog() instanceof AlertDialog
				&& host.texts().contains("暂不更新"), 10000));
		assertEquals(List.of("应用程序更新提示", "新增本报快讯栏目\n修复版面切换时的显示问题\n优化图片加载速度\n",
				"立即更新", "暂不更新"), host.texts());
		assertEquals("发现新版本，建议立即更新使用。", text(nm));
		host.tap("立即更新");
		host.settle();
		assertNull(host.dialog());
		assertTrue(host.waitFor(() -> "下载完成 ".equals(text(nm)), 10000));
		// The dialog's worker ends with the dialog.
		assertTrue(host.waitFor(() -> !AppHost.runsIn(MenuFactory.class), 6000));
		File apk = new File(FileDirProvider.UPGRADE, "belnetia.apk");
		try (ZipFile zip = new ZipFile(apk)) {
			assertTrue(zip.getEntry("README.txt") != null);
		}
	}

	private static String text(NotificationManager nm) {
		return shadowOf(nm).getNotification(8).extras.getCharSequence("android.text").toString();
	}

	private static void versionCode(Application app, int code) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
	}
}
