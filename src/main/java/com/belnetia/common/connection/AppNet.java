/*
 * Picks the server base URL through ChooseServer, keeps it in a shared static field, and reports
 * online or offline to ReadFactory.
 */
package com.belnetia.common.connection;

import android.content.Context;

import com.belnetia.common.ServerURLProvider;

public class AppNet {

	private static String NET = ServerURLProvider.CDMA_SERVER;
	
	public synchronized static void detectLinkedNet(Context context) {
		
		Server server = Server.other;
		
		try {
			server = ChooseServer.getAvailableServer();
		} catch (Exception e) {
		}
		
		NET = Server.emnuToString(server);
		
		// Null comes from Server.other, which is returned when no ping succeeded or when the check
		// threw.
		if (NET == null) {
			NET = ServerURLProvider.CDMA_SERVER;
			ReadFactory.getInstance().setStatus(context,ReadStatus.offline);
		} else {
			ReadFactory.getInstance().setStatus(context,ReadStatus.online);
		}
	}

	public static String getLinkedNet() {
		return NET;
	}

}
