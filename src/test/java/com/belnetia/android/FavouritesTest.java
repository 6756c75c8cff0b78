package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.android.service_aidl_beans.Favourite;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.ZChat;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Favourites: articles saved from the article screen show in 收藏, newest first; one opens; a ticked one
 * is deleted after confirming; the list follows favourite changes made on the article screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavouritesTest {

	private AppHost host;

	/** Opens the flash article with this title and taps its favourite button, then back. */
	private void favourite(String title) {
		host.tap(title);
		host.settle();
		assertTrue(host.current() instanceof ContentActivity);
		AppHost.click(host.current().findViewById(R.id.favouriteBtn));
		host.tap("back");
		host.settle();
	}

	private View row(int i) {
		return ((ListView) host.current().findViewById(R.id.favourite_lv)).getChildAt(i);
	}

	private void tapDelete() {
		AppHost.click(host.current().findViewById(R.id.delbtn));
		host.settle();
	}

	@Test
	public void savedArticlesShowOpenAndDeleteAfterConfirming() throws Exception {
		AppHost.startServer();
		host = new AppHost();
		host.toWelcome();
		host.tap("本报快讯");
		host.settle();
		favourite("夜市交通提示");
		assertEquals(List.of("收藏成功"), host.newToasts());
		// The collection view, never shown yet, was built for the change and stays hidden.
		View collection = (View) ZChat.getCache().get("menu_view_collection");
		assertNotNull(collection);
		assertFalse(collection.isShown());
		favourite("晚报夜市今晚开市");

		host.tap("返回");
		host.settle();
		host.tap("收藏");
		host.settle();
		ListView lv = (ListView) host.current().findViewById(R.id.favourite_lv);
		assertEquals(2, lv.getCount());
		String first = ((Favourite) lv.getItemAtPosition(0)).getId();
		String second = ((Favourite) lv.getItemAtPosition(1)).getId();
		List<String> texts = host.texts();
		assertTrue(texts.indexOf("晚报夜市今晚开市") < texts.indexOf("夜市交通提示"));
		assertTrue(texts.containsAll(List.of("张家口晚报", "夜市今晚六点开市，共设摊位二百个。")));
		String date = ((TextView) row(0).findViewById(R.id.favourites_item_date)).getText().toString();
		assertTrue(date, date.matches("\\d{1,2}:\\d\\d [AP]M"));

		host.newToasts();
		tapDelete();
		assertEquals(List.of("请选择"), host.newToasts());
		assertNull(host.dialog());

		// Tick the newer one, then open the older one and come back unchanged: the tick stays.
		AppHost.click(row(0).findViewById(R.id.delimg));
		host.tap("夜市交通提示");
		host.settle();
		assertTrue(host.current() instanceof ContentActivity);
		assertTrue(host.texts().containsAll(List.of("夜市交通提示", "张家口晚报",
				"夜市开市期间周边道路临时交通管制。")));
		host.tap("back");
		host.settle();
		ImageView tick = (ImageView) row(0).findViewById(R.id.delimg);
		assertEquals(R.drawable.checkbox_selected, shadowOf(tick.getDrawable()).getCreatedFromResId());

		tapDelete();
		assertTrue(host.texts().contains("确定删除选中的收藏吗？"));
		host.tap("确定");
		host.settle();
		assertEquals(1, lv.getCount());
		assertEquals(second, ((Favourite) lv.getItemAtPosition(0)).getId());
		assertFalse(new File(FileDirProvider.FAVOURITE + "/" + first).exists());
		assertTrue(new File(FileDirProvider.FAVOURITE + "/" + second).exists());

		// Unsaved on its article screen, the last one leaves the shown list.
		host.tap("夜市交通提示");
		host.settle();
		AppHost.click(host.current().findViewById(R.id.favouriteBtn));
		host.tap("back");
		host.settle();
		assertEquals(0, lv.getCount());
		host.newToasts();
		tapDelete();
		assertEquals(List.of("暂无相关文件"), host.newToasts());
	}
}
