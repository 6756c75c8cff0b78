package com.belnetia.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The topic covers with the news server down: LoadAdsTask's network-failure toast; 本报快讯 finds no paper and
 * closes its progress.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsOfflineTest {

	@Test
	public void bannerToastsNetworkFailureAndNewsExpressClosesItsProgress() throws Exception {
		AppHost.startServer();
		AppHost.server.stop();
		AppHost.server = null;
		AppHost host = new AppHost();
		host.toWelcome();
		assertTrue(host.newToasts().contains("连接网络失败"));
		host.tap("本报快讯");
		host.settle(5000);
		assertNull(host.dialog());
	}
}
