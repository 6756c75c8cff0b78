/*
 * Selects the welcome banner's plate ad, waits until a gallery cell is bound as a plate ad, taps
 * it and checks that DisplayActivity opens on plate 20021 and shows that volume's number and a
 * headline from the server.
 */
package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.belnetia.android.adapters.AdvertisementAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Plate from an ad: the banner's plate ad opens DisplayActivity on the ad's paper, volume and plate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdPlateTest {

	@Test
	public void plateAdShowsItsPlate() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.toWelcome();
		// The banner container's first child is the Gallery, and its adapter's items are maps
		// whose "type" entry names the kind of ad.
		Gallery gallery = (Gallery) ((ViewGroup) host.current().findViewById(R.id.top_ads))
				.getChildAt(0);
		AdvertisementAdapter ads = (AdvertisementAdapter) gallery.getAdapter();
		// Each item of type plate is selected in turn, so if there are several, the last one stays
		// selected.
		for (int i = 0; i < ads.getCount(); i++) {
			if ("plate".equals(((java.util.Map<?, ?>) ads.getItem(i)).get("type"))) {
				gallery.setSelection(i);
			}
		}
		// The ad answers a tap once its picture is in.
		assertTrue(host.waitFor(() -> plateAd(gallery) != null, 10000));
		AppHost.click(plateAd(gallery));
		assertTrue(host.waitFor(() -> host.current() instanceof DisplayActivity, 10000));
		assertEquals("20021", host.current().getIntent().getStringExtra("plateId"));
		// The plate's content comes over the network after the activity starts, hence the longer
		// wait than for the activity itself.
		assertTrue(host.waitFor(() -> host.texts().contains("晚报夜市开市"), 30000));
		assertTrue(host.texts().contains("第2002期"));
	}

	/**
	 * Looks only at the gallery's laid-out children and returns the first whose ViewHolder tag has
	 * type plate, or null while none is bound that way.
	 */
	private static View plateAd(Gallery gallery) {
		for (int i = 0; i < gallery.getChildCount(); i++) {
			Object tag = gallery.getChildAt(i).getTag();
			if (tag instanceof AdvertisementAdapter.ViewHolder
					&& "plate".equals(((AdvertisementAdapter.ViewHolder) tag).type)) {
				return gallery.getChildAt(i);
			}
		}
		return null;
	}
}
