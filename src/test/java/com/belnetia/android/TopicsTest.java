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
 * Choosing topics and their articles: topics ticked under 添加更多 join the grid; a topic with nothing on the server
 * toasts; a topic's results page, its next page, a paper article, a flash and web articles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TopicsTest {

	@Test
	public void chosenTopicsJoinTheGridAndOpenTheirArticles() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.toWelcome();
		host.tap("添加更多");
		host.settle();
		assertTrue(host.current() instanceof MoreTopicActivity);
		for (String topic : List.of("新闻", "热点", "家居", "热点")) {
			host.tap(topic);
			host.settle();
		}
		host.tap("back");
		host.settle();
		List<String> texts = host.texts();
		assertEquals(List.of("本报快讯", "新闻", "家居", "添加更多"),
				texts.subList(texts.indexOf("本报快讯"), texts.size()));

		host.tap("家居");
		host.settle();
		assertEquals(List.of("未找到相关专题内容"), host.newToasts());

		host.tap("新闻");
		assertTrue(host.waitFor(() -> host.texts().contains("查看更多"), 20000));
		assertTrue(host.texts().contains("张家口新闻"));
		assertFalse(host.texts().contains("张家口新闻网：节前安全检查"));
		host.tap("查看更多");
		assertTrue(host.waitFor(() -> host.texts().contains("张家口新闻网：节前安全检查"), 20000));
		assertFalse(host.texts().contains("查看更多"));

		open(host, "城市绿化工程启动", "今年将新增绿地面积一百公顷。");
		open(host, "应急演练在高新区举行", "高新区举行多部门联合应急演练。");
		host.tap("张家口新闻网：城市建设动态");
		host.tap("张家口新闻网：节前安全检查");
		host.settle();
		List<Intent> views = host.outsideIntents();
		assertEquals(2, views.size());
		assertEquals(Intent.ACTION_VIEW, views.get(1).getAction());
		assertTrue(views.get(0).getDataString().endsWith("/files/links/b.html"));
		assertTrue(views.get(1).getDataString().endsWith("/files/links/a.html"));

		host.tap("返回");
		host.settle();
		assertTrue(host.texts().containsAll(List.of("本报快讯", "新闻", "家居", "添加更多")));
		assertFalse(host.texts().contains("张家口新闻"));
	}

	/** Opens a result in the article screen, checks its text, and goes back to the results. */
	private static void open(AppHost host, String title, String text) {
		host.tap(title);
		assertTrue(host.waitFor(() -> host.current() instanceof ContentActivity, 20000));
		host.settle();
		assertTrue(host.describe(), host.texts().stream().anyMatch(t -> t.startsWith(text)));
		host.tap("back");
		host.settle();
		assertTrue(host.current() instanceof WelcomeActivity);
	}
}
