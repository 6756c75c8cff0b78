/*
 * Reads the evening paper end to end: the paper list, its first plate, a switch to volume 2001
 * through the volume picker, an article opened in ContentActivity and saved with 收藏, then back to
 * the welcome screen where the reader is closed. The favourite is checked both through
 * FavouriteHandler and as a file under FileDirProvider.FAVOURITE, both keyed by article id 90101.
 * The find helper walks the view tree to reach the reader and its button, which carry no text to
 * tap.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belnetia.android.handler.db.FavouriteHandler;
import com.belnetia.android.service_aidl_beans.Favourite;
import com.belnetia.android.widget.ContentDisplyer;
import com.belnetia.common.FileDirProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Newspapers, reading and articles: the server's papers, a paper's first plate from its unpacked zip, another
 * volume, an article of the page in the article screen saved as a favourite, and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReadingTest {

	@Test
	public void readAPaperAndSaveAnArticle() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.toWelcome();
		host.tap("报纸");
		assertTrue(host.waitFor(() -> host.texts().contains("张家口日报")
				&& host.texts().contains("张家口晚报"), 20000));

		host.tap("张家口晚报");
		assertTrue(host.waitFor(() -> host.texts().contains("晚报夜市开市"), 30000));
		assertTrue(host.texts().containsAll(java.util.List.of("A01 要闻", "第2002期")));

		// Tapping the current volume's label opens the volume list, which then holds both 2002 and
		// 2001.
		host.tap("第2002期");
		host.settle();
		assertTrue(host.texts().containsAll(java.util.List.of("第2002期", "第2001期")));
		host.tap("第2001期");
		assertTrue(host.waitFor(() -> host.texts().contains("五一假期游客量同比增长"), 30000));

		host.tap("五一假期游客量同比增长");
		assertTrue(host.waitFor(() -> host.current() instanceof ContentActivity, 10000));
		host.settle();
		assertTrue(host.texts().containsAll(java.util.List.of("五一假期游客量同比增长", "张家口晚报")));
		host.tap("收藏");
		host.settle();
		// A Favourite with only its id set serves as the lookup key.
		Favourite saved = new Favourite();
		saved.setId("90101");
		assertNotNull(FavouriteHandler.getInstance().query(saved));
		assertTrue(new File(FileDirProvider.FAVOURITE, "90101").exists());

		host.tap("返回");
		assertTrue(host.waitFor(() -> host.current() instanceof WelcomeActivity, 10000));
		// The reader's own back button takes it away and the list shows again.
		ContentDisplyer reader = (ContentDisplyer) find(host.current().getWindow().getDecorView(),
				ContentDisplyer.class);
		// The first ImageButton found in the reader is the one tapped, so a layout that puts
		// another ImageButton earlier would tap that one instead.
		AppHost.click(find(reader, ImageButton.class));
		host.settle();
		// A null parent shows the reader was removed from the view tree, not merely hidden.
		assertEquals(null, reader.getParent());
		assertTrue(host.texts().contains("张家口日报"));
	}

	/**
	 * Depth-first search that returns the first view in child order that is an instance of type,
	 * the root included, or null when none matches.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
