package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.belnetia.android.tasks.newspaper.TextHotRegionTask;
import com.belnetia.common.FileDirProvider;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Hot regions: a plate page's hot regions, each kind on the server's data: a text file in the article
 * screen, the image dialog, the video player intent and the link chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HotRegionTest {

	@Test
	public void eachKindOfRegionOpensWhatItHolds() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.toWelcome();
		host.tap("报纸");
		host.waitFor(() -> host.texts().contains("张家口晚报"), 20000);
		host.tap("张家口晚报");
		assertTrue(host.waitFor(() -> host.texts().contains("夜市摊位指南"), 30000));

		host.tap("夜市摊位指南");
		assertTrue(host.waitFor(() -> host.texts().contains("营业时间"), 10000));
		// The chooser puts its 请选择 prompt first, then the region's two entries.
		assertEquals(List.of("请选择", "摊位指南", "营业时间"), host.texts());
		host.tap("营业时间");
		assertTrue(host.waitFor(() -> host.current() instanceof ContentActivity, 10000));
		Intent article = host.current().getIntent();
		assertEquals("营业时间", article.getStringExtra("title"));
		assertTrue(article.getStringExtra("content").length() > 0);
		host.tap("返回");
		host.waitFor(() -> host.current() instanceof WelcomeActivity, 10000);

		// Its file gone (the cache cleared), an entry toasts and the worker that toasted ends.
		host.tap("夜市摊位指南");
		assertTrue(host.waitFor(() -> host.texts().contains("营业时间"), 10000));
		// delete() must return true, which proves the first open cached the file; removing it sets
		// up the missing-file case.
		assertTrue(new File(FileDirProvider.HOT_REGION_FILE_CACHE, "r501_hours.txt").delete());
		host.newToasts();
		host.tap("营业时间");
		assertTrue(host.waitFor(() -> host.newToasts().contains("文件不存在"), 10000));
		// The task is polled for up to 8 s, so a worker still alive after its toast fails the
		// test.
		assertTrue(host.waitFor(() -> !AppHost.runsIn(TextHotRegionTask.class), 8000));

		host.tap("夜市图片");
		assertTrue(host.waitFor(() -> host.dialog() != null
				&& host.dialog().findViewById(R.id.imageScrollView) != null, 10000));
		ViewGroup images = (ViewGroup) host.dialog().findViewById(R.id.imageScrollView);
		assertEquals(2, images.getChildCount());
		host.tap("back");
		host.settle();

		host.tap("A01 要闻");
		host.settle();
		host.tap("A02 民生");
		assertTrue(host.waitFor(() -> host.texts().contains("义诊现场视频"), 30000));
		host.tap("义诊现场视频");
		host.waitFor(() -> host.texts().contains("义诊花絮"), 10000);
		// A name without a dot is shown whole.
		assertEquals(List.of("请选择", "义诊现场", "义诊花絮"), host.texts());
		host.tap("义诊现场");
		host.settle();
		// The last recorded outside intent is the one this tap raised, whatever earlier taps left
		// in the list.
		Intent video = host.outsideIntents().get(host.outsideIntents().size() - 1);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		assertTrue(video.getDataString().endsWith("r503_clip.mp4"));

		host.tap("相关链接");
		String second = AppHost.server.baseUrl() + "/files/links/b.html";
		host.waitFor(() -> host.texts().contains(second), 10000);
		// The list keeps the prompt first, then two server files and one outside address in a
		// fixed order.
		assertEquals(List.of("请选择", AppHost.server.baseUrl() + "/files/links/a.html", second,
				"https://www.example.com/c.html"), host.texts());
		host.tap(second);
		host.settle();
		Intent link = host.outsideIntents().get(host.outsideIntents().size() - 1);
		assertEquals(second, link.getDataString());
	}
}
