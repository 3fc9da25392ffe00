/*
 * Formats byte counts with binary units: formatSize keeps two decimals and formatSizeTruncated
 * drops them.
 */
package com.utils;

import java.text.DecimalFormat;

public class SizeFormatter {
	public static String formatSize(long size) {
		// "#.00" prints no leading zero below one, so 0 bytes give ".00B" and 1536 give "1.50K".
		DecimalFormat formater = new DecimalFormat("#.00");
		if (size < 1024) {
			return(formater.format((double) size) + "B");
		} else if (size < 1024 * 1024) {
			double kbsize = (double) size / 1024;
			return(formater.format(kbsize) + "K");
		} else if (size < 1024 * 1024 * 1024) {
			double mbsize = (double) size / 1048576;
			return	(formater.format(mbsize) + "M");
		} else {
			double gbsize = (double) size / 1073741824;
			return	(formater.format(gbsize) + "G");
		}
	}
	
	public static String formatSizeTruncated(long size) {
		if (size < 1024) {
			return	(size + "B");
		} else if (size < 1024 * 1024) {
			// size is below 1 GiB here, so the int cast cannot overflow; 1536 gives "1K".
			return	((int) size / 1024 + "K");
		} else if (size < 1024 * 1024 * 1024) {
			return	((int) size / 1048576 + "M");
		} else {
			return(((int) (size / 1073741824)) + "G");
		}
	}
}
