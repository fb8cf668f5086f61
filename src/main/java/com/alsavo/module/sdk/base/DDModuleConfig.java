/*
 * Module descriptor filled by JSON parsing of an asset file; the controller uses its module name
 * as map key and its class name for reflection.
 */
package com.alsavo.module.sdk.base;

public class DDModuleConfig {
	/**
	 * 模块名
	 */
	private String moduleName;
	/**
	 * 模块说明
	 */
	private String moduleDesc;
	/**
	 * 模块开发者
	 */
	private String developer;
	/**
	 * 模块入口类
	 */
	private String moduleClass;
	
	public String getModuleName() {
		return moduleName;
	}

	public String getModuleClass() {
		return moduleClass;
	}
}
