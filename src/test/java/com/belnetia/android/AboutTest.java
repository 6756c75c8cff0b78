/*
 * Drives the app from the welcome screen into the settings list and its about page, then checks
 * that the about page's back control brings the settings list back.
 */
package com.belnetia.android;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * About: 设置 → 关于 (MenuFactory.aboutUs) shows the about page; its back returns to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AboutTest {

	@Test
	public void aboutPageAndBack() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.toWelcome();
		host.tap("设置");
		host.settle();
		host.tap("关于");
		assertTrue(host.texts().containsAll(List.of("关于我们", "产品简介", "当前版本", "1.0")));
		// Only shown views are collected, so a missing settings entry means the list is no longer
		// on screen.
		assertTrue(!host.texts().contains("清理缓存"));
		// The back control is clicked through its id with AppHost.click, not found by visible
		// text.
		AppHost.click(host.current().findViewById(R.id.about_back));
		assertTrue(host.texts().containsAll(List.of("企业用户", "清理缓存", "检查更新", "关于")));
	}
}
