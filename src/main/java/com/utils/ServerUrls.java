package com.utils;

public class ServerUrls {
	/**
	 * Base addresses; each ends with a slash so paths can be appended directly. The setting
	 * mua.server.url, when given, replaces the first.
	 */
	public static final String[] urls = {
		System.getProperty("mua.server.url", "http://203.0.113.10/datacenter/")
	};
}
