package com.alsavo.base.utils;

import android.content.Context;

/**
 * Stand-in: the real decoder of the modules' encrypted config is not part of this project, so this
 * decodes nothing and answers no bytes, and getModuleConfig finds no config.
 */
public class DDSafeUtil {

	/**
	 * Always returns an empty array, whatever the context or data.
	 */
	public static byte[] dd(Context context, byte[] data) {
		return new byte[0];
	}
}
