/*
 * Runs the topic-search code directly instead of through screens. A local TopicTask subclass
 * queries the stub news server that AppHost starts. A SearchListView is given a task that records
 * which offsets its more row asks for. Topic flags are written through TopicItemHandler before
 * LauncherApplication.onCreate runs again. The first test needs the server to be reachable, so it
 * polls until AppNet reports the server's base URL as the linked net.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.handler.db.TopicItemHandler;
import com.belnetia.android.service_aidl_beans.SearchArticle;
import com.belnetia.android.service_aidl_beans.TopicItem;
import com.belnetia.android.tasks.newspaperexpress.AbstractTask;
import com.belnetia.android.tasks.newspaperexpress.TopicTask;
import com.belnetia.android.views.ViewTopicLoader;
import com.belnetia.android.widget.MoreTopicListView;
import com.belnetia.android.widget.SearchListView;
import com.belnetia.common.ZChat;
import com.belnetia.common.connection.AppNet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the topic pages: how search answers become results of each type, which offsets
 * 查看更多 asks for (and a page that fails), and ticked topics kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicRulesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void searchAnswersBecomeResultsByTypePageByPage() throws Exception {
		AppHost.startServer();
		new AppHost();
		// The connectivity broadcast has the server detected on a thread of its own.
		for (int i = 0; i < 250 && !AppHost.server.baseUrl().equals(AppNet.getLinkedNet()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// This local subclass calls doInBackground synchronously on the test thread, passing the
		// app context and ZChat's cache.
		class Search extends TopicTask {
			List<SearchArticle> first(String topic) {
				return doInBackground(topic, app, ZChat.getCache());
			}
		}
		Search search = new Search();
		// The stub server drops a leading 张家口 from the key and matches the rest against topic
		// names and titles, so one topic gathers all three kinds of result.
		List<SearchArticle> page = search.first("张家口新闻");
		assertEquals(20, page.size());
		SearchArticle article = byTitle(page, "城市绿化工程启动");
		// Type 0 is a paper article whose url points at getArticleContentAction. Type 1 is a news
		// flash carrying its flash id. Type 2 is a web article with an outside link.
		assertEquals("0", article.getType());
		assertTrue(article.getUrl().contains("getArticleContentAction.action?articleId="));
		assertEquals("张家口日报", article.getProductName());
		SearchArticle flash = byTitle(page, "应急演练在高新区举行");
		assertEquals("1", flash.getType());
		assertEquals("3015", flash.getNewsFlashId());
		SearchArticle web = byTitle(page, "张家口新闻网：城市建设动态");
		assertEquals("2", web.getType());
		assertTrue(web.getUrl().endsWith("/files/links/b.html"));

		// This asks for group 5, offset 20, length 20: the second page. Three results come back,
		// so the topic has 23 in all. The last is a web article, the oldest in the server's
		// newest-first order.
		List<SearchArticle> next = search.requestSearchResult("5", "20", "20");
		assertEquals(3, next.size());
		assertEquals("张家口新闻网：节前安全检查", next.get(2).getTitle());
		// A search with no match gives an empty list, not null.
		assertEquals(0, new Search().first("张家口家居").size());
		AppHost.server.stop();
		AppHost.server = null;
		// With the server gone the request fails, and a failed request is expected to give null
		// rather than an empty list.
		assertNull(search.requestSearchResult("5", "0", "20"));
	}

	@Test
	public void moreAsksForTheNextOffsetAndAFailedPageAddsNothing() throws Exception {
		final List<String> asked = new ArrayList<String>();
		SearchListView list = new SearchListView(app, null, articles(0, 20));
		list.type = 1;
		// The task records each request. It answers only offset 20, with results 20 to 39; any
		// other offset gets null, as a failed page would.
		list.setTask(new AbstractTask() {
			public List<SearchArticle> requestSearchResult(String group, String start, String length) {
				asked.add(group + "," + start + "," + length);
				return "20".equals(start) ? articles(20, 20) : null;
			}
		});
		final int[] clicked = new int[2];
		list.setSearchListener((group, position) -> {
			clicked[0] = group;
			clicked[1] = position;
		});

		more(list);
		// The first tap asks for offset 20, the number of results already listed.
		assertEquals(List.of("5,20,20"), asked);
		AppHost.click(find(list, "第39条"));
		// A result loaded by more is reported under NET_GROUP, and getItem maps its position back
		// to that same result.
		assertEquals(SearchListView.NET_GROUP, clicked[0]);
		assertEquals("第39条", ((SearchArticle) list.getItem(clicked[0], clicked[1])).getTitle());

		more(list);
		// The second tap asks for offset 40. The task's null removes the more and loading rows,
		// while the 40 listed results stay.
		assertEquals(List.of("5,20,20", "5,40,20"), asked);
		assertNull(find(list, "查看更多"));
		assertNull(find(list, "正在加载"));
		assertNotNull(find(list, "第39条"));

		// A short page is the last one: no 查看更多.
		assertNull(find(new SearchListView(app, null, articles(0, 3)), "查看更多"));
	}

	@Test
	public void tickedTopicsAreKeptForTheNextStart() {
		LauncherApplication application = (LauncherApplication) app;
		ZChat before = LauncherApplication.zchat;
		// Ticks 新闻 and 家居 and unticks 热点 in the database; other topics keep their stored state.
		for (TopicItem t : before.getTopicItems()) {
			if (t.item_name.equals("新闻") || t.item_name.equals("家居") || t.item_name.equals("热点")) {
				t.item_checked = t.item_name.equals("热点") ? 0 : 1;
				TopicItemHandler.getInstance().update(t);
			}
		}
		// The next start builds every topic afresh, unticked, and hands them to the database again.
		application.onCreate();
		ZChat zchat = LauncherApplication.zchat;
		assertNotSame(before, zchat);

		ViewTopicLoader.getInstance().setContextVariable(app, null, "menu_view_topic", zchat);
		List<TopicItem> grid = ViewTopicLoader.getInstance().getSelectedDatas();
		// The ticked topics are expected between the fixed first and last grid entries, with 热点
		// left out.
		assertEquals(List.of("本报快讯", "新闻", "家居", "添加更多"), names(grid));
		// The grid must reuse the image object of ZChat's second topic item, not a copy.
		assertSame(zchat.getTopicItems().get(1).item_img, grid.get(1).item_img);

		MoreTopicListView rows = new MoreTopicListView(app, zchat.getTopicItems());
		assertEquals(14, rows.getChildCount());
		List<String> ticked = new ArrayList<String>();
		// A row counts as ticked when its more_topic_item_sure view is visible.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (row.findViewById(R.id.more_topic_item_sure).getVisibility() == View.VISIBLE) {
				ticked.add(((TextView) row.findViewById(R.id.more_topic_item_name)).getText().toString());
			}
		}
		assertEquals(List.of("新闻", "家居"), ticked);
	}

	/** Taps 查看更多 and waits for the page the task gives. */
	private static void more(SearchListView list) throws InterruptedException {
		// Waits up to 250 rounds of 20 ms while the loading text is shown and ends early once it
		// is gone. It does not fail on timeout.
		AppHost.click(find(list, "查看更多"));
		for (int i = 0; i < 250 && find(list, "正在加载") != null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static List<SearchArticle> articles(int from, int count) {
		List<SearchArticle> list = new ArrayList<SearchArticle>();
		// Titles run from 第from条 to 第(from+count−1)条, so articles(20, 20) gives 第20条 to 第39条, each
		// of type 0.
		for (int i = from; i < from + count; i++) {
			SearchArticle a = new SearchArticle();
			a.setType("0");
			a.setTitle("第" + i + "条");
			list.add(a);
		}
		return list;
	}

	private static SearchArticle byTitle(List<SearchArticle> list, String title) {
		for (SearchArticle a : list) {
			if (title.equals(a.getTitle())) {
				return a;
			}
		}
		throw new AssertionError("no " + title);
	}

	private static List<String> names(List<TopicItem> items) {
		List<String> names = new ArrayList<String>();
		for (TopicItem t : items) {
			names.add(t.item_name);
		}
		return names;
	}

	private static View find(View v, String text) {
		// Searches depth-first and returns the first TextView whose whole text equals the given
		// one, else null. String.valueOf turns a null text into "null" instead of throwing.
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
