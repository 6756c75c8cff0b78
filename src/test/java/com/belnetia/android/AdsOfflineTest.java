package com.belnetia.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J3's ad banner with the news server down: LoadAdsTask's network-failure toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsOfflineTest {

	@Test
	public void bannerToastsNetworkFailure() throws Exception {
		AppHost.startServer();
		AppHost.server.stop();
		AppHost.server = null;
		AppHost host = new AppHost();
		host.toWelcome();
		assertTrue(host.newToasts().contains("连接网络失败"));
	}
}
