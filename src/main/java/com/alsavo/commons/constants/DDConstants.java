package com.alsavo.commons.constants;

public class DDConstants {
	/**
	 * Broadcast once the member's info has changed, for example after a login.
	 */
	public static final String ACTION_USER_INFO = "com.alsavo.action.USER_INFO";
}
