package com.alsavo.base.http.v2.res;

/**
 * Callback of a request whose reply is one object; called on the main thread.
 */
public abstract class ObjectRCB<T> {

	/**
	 * DDMemberRest calls exactly one of these once per request.
	 */
	public abstract void onSuccess(T t);

	public abstract void onError(NetCode code);
}
