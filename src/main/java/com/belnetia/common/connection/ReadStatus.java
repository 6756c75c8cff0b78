/*
 * The online and offline states, with string conversions; other is the fallback.
 */
package com.belnetia.common.connection;

public enum ReadStatus {

	online, 
	offline,
	
	other;
	
	/**
	 * other has no string form and maps to null.
	 */
	public static String enumToString(ReadStatus status) {

		if (status == ReadStatus.online) {
			return "online";
		} else if (status == ReadStatus.offline) {
			return "offline";
		}
		return null;
		
	}
	
	/**
	 * Any unknown text maps to other; a null argument throws.
	 */
	public static ReadStatus stringToEnum(String status) {
		if (status.equals("online")) {
			return ReadStatus.online;
		} else if (status.equals("offline")) {
			return ReadStatus.offline;
		}
		return ReadStatus.other;
	}
	
}
