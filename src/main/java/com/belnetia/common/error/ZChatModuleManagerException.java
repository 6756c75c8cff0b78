/*
 * Checked exception that ModuleManagerImple throws when adding or removing a module fails; its
 * detail message is optional.
 */
package com.belnetia.common.error;

public class ZChatModuleManagerException extends Exception {
	private static final long serialVersionUID = 8443136223962304704L;
	public ZChatModuleManagerException() {
		super();
	}

	public ZChatModuleManagerException(String detailMessage) {
		super(detailMessage);
	}
}
