package com.alsavo.commons.v3.config;

import java.util.List;

/**
 * A page's listener: the uris it opens when the named notification is sent.
 */
public class DDListenerConfig {
	public String notification;
	public List<String> uris;
}
