package com.utils;

public class ServerUrls {
	/**
	 * Base addresses; each ends with a slash so paths can be appended directly.
	 */
	public static final String[] urls = {
		"http://203.0.113.10/datacenter/"
	};
}
