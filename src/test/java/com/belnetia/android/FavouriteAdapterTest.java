/*
 * Checks FavouriteAdapter and FavouriteHandler without any screen. Rows ticked through their
 * delete image are removed by multipleDelete from the adapter, the database and the favourite
 * folder. A row dated on another day shows its month and day, and apostrophes in saved text
 * survive both storage and an update.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belnetia.android.adapters.FavouriteAdapter;
import com.belnetia.android.handler.db.FavouriteHandler;
import com.belnetia.android.service_aidl_beans.Favourite;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.utils.Helpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The favourites' rules beneath the collection view: ticks and multipleDelete, and the day a row shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a favourite whose id sets both its title suffix and its file under the favourite
	 * folder, which the test writes and later checks.
	 */
	private static Favourite favourite(String id) {
		Favourite f = new Favourite();
		f.setId(id);
		f.setTitle("t" + id);
		f.setPaperName("p");
		f.setFavouritePath(FileDirProvider.FAVOURITE + "/" + id);
		return f;
	}

	private static List<String> ids(List<Favourite> favourites) {
		List<String> ids = new ArrayList<String>();
		for (Favourite f : favourites) {
			ids.add(f.getId());
		}
		return ids;
	}

	@Test
	public void tickedRowsGoWithTheirFilesAndRowsShowTheirDay() throws Exception {
		// The host is built and dropped; only its construction is needed before the handler is
		// used.
		new AppHost();
		for (String id : List.of("a", "b", "c")) {
			FavouriteHandler.getInstance().add(favourite(id));
			// A file is written per favourite, so the removal of the ticked ones' files can be
			// checked.
			Helpers.writeFile(new ByteArrayInputStream(id.getBytes()), FileDirProvider.FAVOURITE + "/" + id);
		}
		FavouriteAdapter adapter = new FavouriteAdapter(context,
				FavouriteHandler.getInstance().queryAll(), null);
		// With nothing ticked, multipleDelete returns 0; after the ticked deletion below, it
		// returns 1.
		assertEquals(0, adapter.multipleDelete());
		// Rows c, b, a: tick c and a, tick and untick b.
		View rowC = adapter.getView(0, null, null);
		View rowB = adapter.getView(1, null, null);
		View rowA = adapter.getView(2, null, null);
		// Each click toggles its row's tick, so b's two clicks leave it unticked.
		rowC.findViewById(R.id.delimg).performClick();
		rowB.findViewById(R.id.delimg).performClick();
		rowB.findViewById(R.id.delimg).performClick();
		rowA.findViewById(R.id.delimg).performClick();

		assertEquals(1, adapter.multipleDelete());
		assertEquals(List.of("b"), ids(adapter.getFavourites()));
		assertEquals(List.of("b"), ids(FavouriteHandler.getInstance().queryAll()));
		assertFalse(new File(FileDirProvider.FAVOURITE + "/a").exists());
		assertFalse(new File(FileDirProvider.FAVOURITE + "/c").exists());
		assertTrue(new File(FileDirProvider.FAVOURITE + "/b").exists());
		// The static tick list is emptied by the deletion.
		assertTrue(FavouriteAdapter.delList.isEmpty());

		// A row saved on another day shows its month and day.
		Favourite f = favourite("old");
		// A creation time on an earlier day makes the row show a zero-padded month and day instead
		// of a time.
		f.setDateCreation("2024-05-01 10:00:00");
		View row = new FavouriteAdapter(context, List.of(f), null).getView(0, null, null);
		assertEquals("05月01日", ((TextView) row.findViewById(R.id.favourites_item_date)).getText());
	}

	@Test
	public void quotesInAFavouritesTextAreStoredAsTheyStand() throws Exception {
		new AppHost();
		Favourite f = favourite("q");
		f.setTitle("It's news");
		f.setSummary("a 'quoted' summary");
		FavouriteHandler.getInstance().add(f);
		// Querying with the same favourite reads the stored row back.
		Favourite stored = FavouriteHandler.getInstance().query(f);
		assertEquals("It's news", stored.getTitle());
		assertEquals("a 'quoted' summary", stored.getSummary());
		// Saved again, the row is updated.
		f.setTitle("Rock'n'roll");
		FavouriteHandler.getInstance().add(f);
		assertEquals("Rock'n'roll", FavouriteHandler.getInstance().query(f).getTitle());
	}
}
