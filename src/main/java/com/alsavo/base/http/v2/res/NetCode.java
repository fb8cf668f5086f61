package com.alsavo.base.http.v2.res;

/**
 * The code and message of a failed request.
 */
public class NetCode {
	/**
	 * The HTTP status of the reply, or -1 when no usable reply was read.
	 */
	public int code;
	public String msg;

	public NetCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
