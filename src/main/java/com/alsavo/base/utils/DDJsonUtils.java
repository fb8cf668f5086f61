package com.alsavo.base.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.InputStream;

public class DDJsonUtils {

	/**
	 * Reads a JSON bean from the stream with Gson; null when the text is no such bean.
	 */
	public static <T> T parseBeanFromStream(InputStream is, Class<T> clazz) {
		try {
			// Empty text, which readStream gives on a read error, makes Gson return null.
			return new Gson().fromJson(DDStreamUtil.readStream(is), clazz);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
