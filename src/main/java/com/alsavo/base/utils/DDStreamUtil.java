package com.alsavo.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DDStreamUtil {

	/**
	 * Reads the whole stream as UTF-8 text and closes it; "" when it cannot be read.
	 */
	public static String readStream(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes are collected before decoding, so a multi-byte character split across two reads
		// still decodes whole.
		byte[] buffer = new byte[4096];
		try {
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
