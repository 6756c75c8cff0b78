/*
 * Checked exception that signals a cancelled download, with an optional detail message.
 */
package com.belnetia.common.error;

public class CancelDownloadException extends Exception{

	private static final long serialVersionUID = 1L;
	public CancelDownloadException() {
		super();
	}
	public CancelDownloadException(String detailMessage) {
		super(detailMessage);
	}
}
