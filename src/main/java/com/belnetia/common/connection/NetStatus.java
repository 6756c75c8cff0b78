/*
 * Whether a network connection is present; NetUtil acts on either value.
 */
package com.belnetia.common.connection;

public enum NetStatus {
	avaliable,
	unavaliable
}
