/*
 * Kinds of network connection; NetUtil stores the current one.
 */
package com.belnetia.common.connection;

public enum NetType {
	wifi,
	mobile,
	cmnet,
	cmwap,
	
	none
}
