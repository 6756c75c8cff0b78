/*
 * Covers the start sequence in two tests. The first accepts the user agreement, declines the
 * shortcut offer and reaches WelcomeActivity. It then checks the bottom menu, checks that
 * switching menus reuses the views kept in ZChat's cache, exits with two Back presses and launches
 * again without the agreement. The second exits from the agreement and expects it to be shown
 * again on the next launch.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belnetia.common.ZChat;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Start and main screen: the first launch through the agreement to the welcome screen, a later launch, the
 * bottom menu and leaving with Back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

	@Test
	public void firstLaunchReachesWelcomeAndMenuSwitchesViews() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.launch();
		host.settle();
		assertEquals("用户协议", host.texts().get(0));

		host.tap("接受");
		host.settle();
		assertTrue(host.texts().contains("生成快捷方式到桌面？"));
		host.tap("取消");
		assertTrue(host.waitFor(() -> host.current() instanceof WelcomeActivity, 20000));
		host.settle();
		List<String> texts = host.texts();
		assertTrue(texts.indexOf("本报快讯") < texts.indexOf("添加更多"));
		assertTrue(texts.containsAll(List.of("专题", "报纸", "下载", "收藏", "设置")));
		assertNull(host.dialog());

		Object topicView = ZChat.getCache().get("menu_view_topic");
		host.tap("设置");
		host.settle();
		assertTrue(host.texts().contains("清理缓存"));
		assertTrue(!host.texts().contains("本报快讯"));
		Object settingView = ZChat.getCache().get("menu_view_setting");
		host.tap("专题");
		host.settle();
		host.tap("设置");
		host.settle();
		// assertSame, not assertEquals: going 设置 → 专题 → 设置 must reuse the cached view objects
		// rather than build new ones.
		assertSame(topicView, ZChat.getCache().get("menu_view_topic"));
		assertSame(settingView, ZChat.getCache().get("menu_view_setting"));

		// Earlier toasts are drained so the next check sees only what the first Back raises.
		host.newToasts();
		host.tap("back");
		host.settle();
		assertEquals(List.of("再按一次返回键退出应用程序"), host.newToasts());
		// A second Back while the exit hint is showing ends the app.
		host.tap("back");
		host.settle();
		assertTrue(host.ended);

		// A later launch skips the agreement.
		host.launch();
		assertTrue(host.waitFor(() -> host.current() instanceof WelcomeActivity, 20000));
	}

	@Test
	public void exitOnTheAgreementEndsTheAppAndAsksAgainNextTime() throws Exception {
		// No server is started, since this test never gets past the agreement.
		AppHost host = new AppHost();
		host.launch();
		host.settle();
		host.tap("退出");
		host.settle();
		assertTrue(host.ended);
		host.launch();
		host.settle();
		assertNotNull(host.dialog());
		assertEquals("用户协议", host.texts().get(0));
	}
}
