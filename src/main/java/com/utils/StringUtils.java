/*
 * Treats null, empty and whitespace-only strings, judged after trim, as blank.
 */
package com.utils;

public class StringUtils {
	
	/**
	 * 是否空
	 */
	public static boolean isBlank(String str) {
		if(str == null || str.trim().length() == 0)
			return true;
		return false;
	}
}
