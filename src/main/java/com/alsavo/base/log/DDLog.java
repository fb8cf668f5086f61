/*
 * Builds each log line by appending the arguments in order with no separator. A null argument
 * shows as "null", and an exception shows as its toString.
 */
package com.alsavo.base.log;

import android.util.Log;

/**
 * Writes its arguments, joined, to the Android log.
 */
public class DDLog {

	public static void e(String tag, Object... msg) {
		Log.e(tag, join(msg));
	}

	public static void d(String tag, Object... msg) {
		Log.d(tag, join(msg));
	}

	private static String join(Object... msg) {
		StringBuilder builder = new StringBuilder();
		for (Object item : msg) {
			builder.append(item);
		}
		return builder.toString();
	}
}
