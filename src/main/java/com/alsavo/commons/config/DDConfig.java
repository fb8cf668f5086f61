package com.alsavo.commons.config;

import android.content.Context;

import com.alsavo.base.log.DDLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read at start from assets/config.properties.
 */
public class DDConfig {
	private static final String FILE = "config.properties";

	private static final Properties settings = new Properties();

	public static void load(Context context) {
		try {
			// A missing file is only logged; every getter then falls back to its default or to
			// null.
			InputStream is = context.getAssets().open(FILE);
			settings.load(is);
			is.close();
		} catch (IOException e) {
			DDLog.e("DDConfig", "load(), ", e);
		}
	}

	/**
	 * The override lives in memory only and is not written back to the file.
	 */
	public static void set(String key, String value) {
		settings.setProperty(key, value);
	}

	/**
	 * The app's GUID; push messages are taken only for it.
	 */
	public static String getGUID() {
		return settings.getProperty("guid");
	}

	/**
	 * Address of the member server, loopback unless the settings name another.
	 */
	public static String getMemberServer() {
		return settings.getProperty("member_server", "http://127.0.0.1:8090");
	}
}
