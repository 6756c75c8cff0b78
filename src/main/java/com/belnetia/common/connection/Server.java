/*
 * The two candidate servers, plus other for none. emnuToString maps each server to its base URL,
 * and maps other to null.
 */
package com.belnetia.common.connection;

import com.belnetia.common.ServerURLProvider;

public enum Server {

	cdma_server,
	evdo_server,
	other;
	
	public static final String emnuToString(Server server) {
		
		if (server.equals(Server.cdma_server)) {
			return ServerURLProvider.CDMA_SERVER;
		} else if (server.equals(Server.evdo_server)) {
			return ServerURLProvider.EVDO_SERVER;
		}
		return null;
	}

}
