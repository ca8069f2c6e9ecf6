/*
 * Every parser swallows all exceptions, null input included, and falls back to 0 or false. A real
 * zero and bad input therefore look the same to callers.
 */
package com.meltara.zhwj.core.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 字符串转数字、布尔、时间，转换失败返回 0 / false；速率、时长的换算。
 */
public class NumberUtil {

	public static int toInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long toLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean toBoolean(String str) {
		return str != null && Boolean.parseBoolean(str.trim());
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转毫秒，空或格式不对返回 0
	 */
	public static long parseTime(String str) {
		try {
			// A new formatter is made per call because SimpleDateFormat is not thread-safe. The
			// text is read in the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 字节/秒 转 M 显示，如 "4M"
	 */
	public static String b2m(long bytes) {
		return bytes / 1024 / 1024 + "M";
	}

	/**
	 * 分钟转整小时
	 */
	public static int min2Hour(long minutes) {
		return (int) (minutes / 60);
	}
}
