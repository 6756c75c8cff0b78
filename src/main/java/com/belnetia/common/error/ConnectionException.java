/*
 * Checked exception for connection failures, optionally carrying a detail message.
 */
package com.belnetia.common.error;

public class ConnectionException extends Exception {

	public ConnectionException() {
		super();
	}
	public ConnectionException(String detailMessage) {
		super(detailMessage);
	}
}
