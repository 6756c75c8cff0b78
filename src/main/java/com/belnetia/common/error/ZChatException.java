/*
 * Checked exception whose only constructor requires a message text.
 */
package com.belnetia.common.error;

public class ZChatException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public ZChatException(String text) {
		super(text);
	}
}
