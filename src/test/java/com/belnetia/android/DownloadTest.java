package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belnetia.android.handler.db.DownloadHandler;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.tasks.download.DownloadThread;
import com.belnetia.android.views.ViewDownloadLoader;
import com.belnetia.android.widget.DownloadExtListView;
import com.belnetia.android.widget.ExtChildListView;
import com.belnetia.common.FileDirProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Download center and offline reading: 添加下载 → 张家口晚报 → 第2002期 downloaded by the thread the download view starts,
 * listed under the downloaded papers, read with the server gone (plates, a text hot region), then
 * deleted by a long press.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DownloadTest {

	@Test
	public void downloadAVolumeReadItOfflineAndDeleteIt() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.toWelcome();
		host.tap("下载");
		host.settle();
		assertTrue(host.newToasts().contains("下载产品列表为空"));

		host.tap("添加下载");
		assertTrue(host.waitFor(() -> host.texts().contains("张家口晚报"), 20000));
		host.tap("张家口晚报");
		assertTrue(host.waitFor(() -> host.texts().contains("第2002期"), 20000));
		host.tap("第2002期");
		// The panel's download and close buttons are pictures without words: tapped by their ids.
		AppHost.click(host.current().findViewById(R.id.gotoDownload));
		host.settle();
		assertTrue(host.texts().contains("确定下载所选内容吗？"));
		host.tap("确定");
		// The queued volume's label is let go once greyed.
		assertTrue(host.waitFor(() -> ExtChildListView.downloadVolumelCache.isEmpty(), 5000));
		// The started thread's messages are handled on the main thread after this, so the
		// delegate set here (as a volume row sets its own) gets every one of them.
		List<Integer> progress = new ArrayList<Integer>();
		List<String> ends = new ArrayList<String>();
		new Handler(Looper.getMainLooper()).post(() -> ViewDownloadLoader.getInstance()
				.getDownloadThread("2", "2002").setUiDelegate(new DownloadThread.DownloadDelegate() {
					public void onProgressUpdate(int percent) {
						progress.add(percent);
					}

					public void onDownloadSuccess() {
						ends.add("success");
					}

					public void onDownloadFailure() {
						ends.add("failure");
					}
				}));
		assertTrue(host.waitFor(() -> !ends.isEmpty(), 30000));
		assertEquals(List.of("success"), ends);
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertTrue(host.newToasts().contains("已加入下载队列！"));

		AppHost.click(host.current().findViewById(R.id.close));
		assertTrue(host.waitFor(() -> host.texts().contains("张家口晚报"), 10000));
		host.tap("张家口晚报");
		assertTrue(host.waitFor(() -> host.texts().contains("第2002期"), 10000));

		// From here nothing can reach the server.
		AppHost.server.stop();
		AppHost.server = null;
		host.tap("第2002期");
		assertTrue(host.waitFor(() -> host.current() instanceof OfflineDisplayActivity
				&& host.texts().contains("夜市摊位指南"), 20000));
		host.settle();
		assertTrue(host.texts().containsAll(List.of("A01 要闻", "第2002期", "晚报夜市开市")));
		host.tap("夜市摊位指南");
		assertTrue(host.waitFor(() -> host.texts().contains("营业时间"), 10000));
		host.tap("摊位指南");
		assertTrue(host.waitFor(() -> host.current() instanceof ContentActivity, 10000));
		host.settle();
		assertTrue(String.join("\n", host.texts()).contains("夜市摊位指南：东区为小吃"));
		host.tap("back");
		host.settle();
		host.tap("A01 要闻");
		host.settle();
		host.tap("A02 民生");
		assertTrue(host.waitFor(() -> host.texts().contains("社区义诊进楼院"), 10000));
		host.tap("义诊现场视频");
		assertTrue(host.waitFor(() -> host.texts().contains("义诊现场"), 10000));
		host.tap("义诊现场");
		host.settle();
		// The downloaded clip, as a file address a player takes.
		Intent video = host.outsideIntents().get(host.outsideIntents().size() - 1);
		assertEquals(Uri.fromFile(new File(FileDirProvider.OFFLINE_CENTER_REGION_FILES, "r503_clip.mp4")),
				video.getData());

		host.tap("back");
		assertTrue(host.waitFor(() -> host.current() instanceof WelcomeActivity, 10000));
		host.settle();
		((View) host.find("第2002期").getParent()).performLongClick();
		host.settle();
		host.tap("删除");
		host.settle();
		assertFalse(host.texts().contains("第2002期"));
		assertFalse(new File(FileDirProvider.DOWNLOAD_CENTER, "2/2002").exists());
		assertFalse(new File(FileDirProvider.DOWNLOAD_CENTER, "2/2002.xml").exists());
		Download row = new Download();
		row.setPaperId(2);
		row.setVolumelId(2002);
		assertNull(DownloadHandler.getInstance().query(row));
		assertNull(ViewDownloadLoader.getInstance().getDownloadThread("2", "2002"));
		// The deleting thread ends.
		assertTrue(host.waitFor(() -> !AppHost.runsIn(DownloadExtListView.class), 5000));
	}
}
