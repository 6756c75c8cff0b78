/*
 * Walks the enterprise login from settings. An empty form toasts an error, a wrong password toasts
 * failure and stores no customer user, and the right one stores demo and points
 * Global.WENDAO_CUSTOMER_IP at the test server. Tapping the logged-in name opens PreviewActivity,
 * which shows the customer's paper with its plate names, unpacks the first plate's page into the
 * preview directory and records the region zip. Logging out clears the stored user and shows the
 * form again, whose back button leads to the settings list.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.belnetia.android.handler.db.UserHandler;
import com.belnetia.android.preferences.Preferences;
import com.belnetia.android.widget.ContentDisplyer;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.utils.Global;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Enterprise login and preview: 设置 → 企业用户 (MenuFactory.login as ViewSettingLoader calls it): the form's check, a
 * wrong and a right login through ZChatService, the preview entry → PreviewActivity with the
 * customer's plates and hot regions, 注销.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LoginPreviewTest {

	@Test
	public void enterpriseUserLogsInPreviewsTheirPlatesAndLogsOut() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.toWelcome();
		host.tap("设置");
		host.settle();
		host.tap("企业用户");
		host.tap("登录");
		// The toast is read at once with no wait, so the empty-field check answers before any
		// request is made.
		assertEquals("[用户名或密码不可为空。]", host.newToasts().toString());

		type(host, "demo", "demo12");
		host.tap("登录");
		assertTrue(host.waitFor(() -> host.newToasts().contains("登录失败"), 10000));
		// A refused login must leave no customer user stored.
		assertNull(UserHandler.getInstance().queryCustomerUser());

		type(host, "demo", "demo123");
		host.tap("登录");
		assertTrue(host.waitFor(() -> host.newToasts().contains("登录成功"), 10000));
		host.settle();
		host.report("logged in");
		assertTrue(host.texts().containsAll(List.of("版面预览", "demo", "注销")));
		assertEquals("demo", UserHandler.getInstance().queryCustomerUser().get(0).getUsername());
		assertEquals(AppHost.server.baseUrl(), Global.WENDAO_CUSTOMER_IP);

		host.tap("demo");
		assertTrue(host.current() instanceof PreviewActivity);
		host.settle();
		host.report("preview");
		// The customer's volume (张家口晚报 2002): its first plate unpacked from the preview zip.
		ContentDisplyer d = (ContentDisplyer) ((ViewGroup) host.current().findViewById(
				R.id.welcomeFrame)).getChildAt(0);
		assertTrue(host.texts().contains("晚报夜市开市"));
		// A01.htm existing as a file shows the preview zip was unpacked to disk, not only shown on
		// screen.
		assertTrue(new File(FileDirProvider.PREVIEW + "/download/-1/20021/A01.htm").isFile());
		assertEquals("张家口晚报", d.getPaperName());
		assertEquals("[A01 要闻, A02 民生, A03 体育]", d.getPlateNames().toString());
		assertEquals("region_2002.zip", Preferences.getRegionSrc(PreviewActivity.mPrefs));
		// The page's hot region (hot('501')) → loadPreviewHotRegionDatas → its files to choose.
		host.tap("夜市摊位指南");
		host.settle();
		assertEquals("[请选择, 摊位指南, 营业时间]", host.texts().toString());
		// One back closes the file chooser and the next leaves the preview, so WelcomeActivity is
		// current again.
		host.tap("back");
		host.tap("back");
		host.settle();

		assertTrue(host.current() instanceof WelcomeActivity);
		host.tap("注销");
		assertTrue(host.texts().containsAll(List.of("用户名", "密码", "登录")));
		assertNull(UserHandler.getInstance().queryCustomerUser());
		AppHost.click(host.current().findViewById(R.id.login_back));
		assertTrue(host.texts().containsAll(List.of("企业用户", "清理缓存", "检查更新", "关于")));
	}

	/**
	 * Fills both fields of the current activity's login form without tapping 登录, so each caller
	 * taps it itself.
	 */
	private static void type(AppHost host, String user, String password) {
		((EditText) host.current().findViewById(R.id.loginUser_et)).setText(user);
		((EditText) host.current().findViewById(R.id.loginpassword_et)).setText(password);
	}
}
