/*
 * Integer notification codes: zero for none, eight for app update.
 */
package com.belnetia.common.utils;

public class NotificationKey {
    
	public static final int NONE = 0;
    
    public final static int APP_UPDATE_NOTICE = 8;

}
