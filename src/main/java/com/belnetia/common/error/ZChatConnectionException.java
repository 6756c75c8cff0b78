/*
 * Checked exception for chat connection failures, with an optional detail message.
 */
package com.belnetia.common.error;

public class ZChatConnectionException extends Exception {

	public ZChatConnectionException() {
		super();
	}
	public ZChatConnectionException(String detailMessage) {
		super(detailMessage);
	}
}
