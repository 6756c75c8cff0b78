/*
 * Checks the welcome screen's ad banner: the Gallery's adapter holds the server's ads in the
 * expected order, the first cell gets a picture, and a new adapter that binds a cell again while
 * its picture is still loading returns that same cell.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.belnetia.android.adapters.AdvertisementAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The topic view's ad banner: LoadAdsTask, as the topic view starts it, fills the banner from the news server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdsTest {

	@Test
	public void bannerShowsTheServersAds() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.toWelcome();
		ViewGroup ads = (ViewGroup) host.current().findViewById(R.id.top_ads);
		assertTrue(ads.getChildAt(0) instanceof Gallery);
		Gallery gallery = (Gallery) ads.getChildAt(0);
		AdvertisementAdapter adapter = (AdvertisementAdapter) gallery.getAdapter();
		// Gathering each item's "type" lets the order from the server be checked with one
		// assertion, here a plate ad followed by a link ad.
		List<Object> types = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			types.add(((Map<?, ?>) adapter.getItem(i)).get("type"));
		}
		assertEquals(List.of("plate", "adURL"), types);
		// The picture arrives asynchronously, so the app is stepped until the first cell's
		// drawable is set, for up to ten seconds.
		assertTrue(host.waitFor(() -> ((ImageView) gallery.getChildAt(0)).getDrawable() != null,
				10000));
		assertNotNull(((ImageView) gallery.getChildAt(0)).getDrawable());

		// A cell bound again while its picture is still on the way.
		Map<String, Object> ad = new HashMap<String, Object>((Map<String, Object>) adapter.getItem(1));
		// Appending a query gives this cell an image address different from the one the banner has
		// already shown.
		ad.put("image", ad.get("image") + "?again");
		AdvertisementAdapter loading = new AdvertisementAdapter(host.current(), List.of(ad), gallery);
		View cell = loading.getView(0, null, gallery);
		// Passing the returned cell back as convertView must give that same view, not a new one.
		assertEquals(cell, loading.getView(0, cell, gallery));
	}
}
