package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Newspaper express: 本报快讯 lists the evening paper's flashes a page at a time; one without a source opens in
 * the article screen, one with a source in the browser; 返回 goes back to the grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsFlashTest {

	@Test
	public void flashesLoadPageByPageAndOpen() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.toWelcome();
		host.tap("本报快讯");
		assertTrue(host.waitFor(() -> host.texts().contains("加载更多..."), 20000));
		assertTrue(host.texts().containsAll(List.of("张家口晚报", "夜市首日客流统计发布", "四月简讯之二")));
		assertFalse(host.texts().contains("四月简讯之一"));

		host.tap("加载更多...");
		assertTrue(host.waitFor(() -> host.texts().contains("四月简讯之一"), 20000));
		host.settle();
		host.newToasts();
		host.tap("加载更多...");
		host.settle();
		assertEquals(List.of("已无更多内容"), host.newToasts());

		host.tap("四月简讯之一");
		assertTrue(host.waitFor(() -> host.current() instanceof ContentActivity, 20000));
		host.settle();
		assertTrue(host.texts().containsAll(List.of("四月简讯之一", "张家口晚报", "四月简讯之一的正文。")));
		host.tap("back");
		host.settle();
		host.tap("健步走报名开始");
		host.settle();
		assertTrue(host.current() instanceof WelcomeActivity);
		Intent view = host.outsideIntents().get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/files/links/b.html"));

		host.tap("返回");
		host.settle();
		assertTrue(host.texts().containsAll(List.of("本报快讯", "添加更多")));
		assertFalse(host.texts().contains("四月简讯之一"));
	}
}
