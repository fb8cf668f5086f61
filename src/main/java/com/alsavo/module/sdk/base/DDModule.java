/*
 * Holds one loaded module: its descriptor and the DDModuleContext instance that the controller
 * created from it and sends events to.
 */
package com.alsavo.module.sdk.base;

public class DDModule {
	/**
	 * 模块上下文
	 */
	private DDModuleContext mContext;
	/**
	 * 模块配置信息
	 */
	private DDModuleConfig mConfig;

	public void setContext(DDModuleContext context) {
		mContext = context;
	}

	public DDModuleContext getContext() {
		return mContext;
	}

	public void setConfig(DDModuleConfig config) {
		mConfig = config;
	}

	public DDModuleConfig getConfig() {
		return mConfig;
	}
}
