package com.alsavo.module.sdk.module;

/**
 * A push message, read by Gson from the push JSON.
 */
public class DDPushMessage {
	/**
	 * Gson fills these by field name, so renaming them stops the push JSON from being read.
	 */
	private String moduleName;
	private PushExtraData extraData;

	public String getModuleName() {
		return moduleName;
	}

	public PushExtraData getExtraData() {
		return extraData;
	}

	public static class PushExtraData {
		private String appid;

		public String getAppid() {
			return appid;
		}
	}
}
