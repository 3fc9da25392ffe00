package com.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 按指定格式格式化日期
	 * @param ts 代表日期的毫秒数
	 * @param pattern 指定格式，如yyyy-MM-dd HH:mm
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(long ts, String pattern) {
		// A new formatter per call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		// ts is milliseconds since the epoch, shown in the device's default time zone.
		return fmt.format(new Date(ts));
	}
	
	/**
	 * 返回当前时间所代表的毫秒数
	 * @return
	 */
	public static long now() {
		return System.currentTimeMillis();
	}
}
