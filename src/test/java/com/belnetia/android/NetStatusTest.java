package com.belnetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnetia.common.ServerURLProvider;
import com.belnetia.common.ZChat;
import com.belnetia.common.connection.NetType;
import com.belnetia.common.connection.NetUtil;
import com.belnetia.common.connection.ReadFactory;
import com.belnetia.common.connection.ReadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Connectivity changes reach DeviceNetStatusReceiver as LauncherApplication registers it;
 * the read status follows the servers found, and ReadStatusReceiver records each change in the
 * cache.
 */
@RunWith(RobolectricTestRunner.class)
public class NetStatusTest {

	@Test
	public void lostAndRegainedConnectivityTurnsReadStatusOfflineThenOnline() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		host.waitFor(() -> ReadFactory.getInstance().getStatus() == ReadStatus.online
				&& ZChat.getCache().get("read_status") != null, 10000);
		// The start runs the network check twice (boot and the first connectivity state).
		host.waitFor(() -> false, 3000);
		// The host's wifi is there but not connected; the active network is mobile.
		assertEquals(NetType.mobile, NetUtil.getInstance().getCurrentNetType());
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();

		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.waitFor(() -> ZChat.getCache().get("read_status") == ReadStatus.offline, 10000);
		assertEquals(ReadStatus.offline, ReadFactory.getInstance().getStatus());
		assertEquals(ReadStatus.offline, ZChat.getCache().get("read_status"));

		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.waitFor(() -> ZChat.getCache().get("read_status") == ReadStatus.online, 15000);
		assertEquals(ReadStatus.online, ReadFactory.getInstance().getStatus());
		assertEquals(ReadStatus.online, ZChat.getCache().get("read_status"));

		// Connected, but neither server answers the ping: detected anew, reading goes offline.
		ServerURLProvider.PING_CDMA_SERVER = "no-server.invalid";
		ServerURLProvider.PING_EVDO_SERVER = "no-server.invalid";
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(host.waitFor(() -> ReadFactory.getInstance().getStatus() == ReadStatus.offline, 15000));
	}
}
