/*
 * Null-tolerant string helpers that return a caller-given default, instead of throwing, when text
 * is missing or unusable.
 */
package com.cn21.ued.apm.util;

import java.util.Date;

/**
 * 字符串工具类
 */
public final class StringUtils {

	/**
	 * 崩溃信息等长文本保留的最大长度
	 */
	private static final int MAX_TEXT_LENGTH = 1000;

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		// Whitespace-only text counts as blank, so " \t " is blank, although isEmpty returns false
		// for it.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 解析整数，null 或非整数文本时返回默认值
	 */
	public static int parseIntOrDefault(String str, int defaultValue) {
		try {
			// trim lets " 42 " parse as 42. A null string reaches the catch through
			// NullPointerException, and "4.2" or a number outside the int range reaches it through
			// NumberFormatException.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 去掉控制字符（记录以 \t、\n 分隔，字段内不能含有它们），为空时返回默认值
	 */
	public static String stripControlChars(String value, String defaultValue) {
		if (isBlank(value)) {
			return defaultValue;
		}
		String ret = value.replaceAll("\\p{Cntrl}", "");
		return isBlank(ret) ? defaultValue : ret;
	}

	/**
	 * 去掉首尾空白，null 时返回默认值
	 */
	public static String trimOrDefault(String value, String defaultValue) {
		return value == null ? defaultValue : value.trim();
	}

	/**
	 * Date 只表示时刻，不带时区；各记录的格式化已按 GMT+8 输出，所以这里时刻保持不变。
	 */
	public static Date toGmt8Date(Date date) {
		// Returns a new Date, so the caller's instance is not shared.
		return date == null ? null : new Date(date.getTime());
	}

	/**
	 * 截断过长的文本
	 */
	public static String truncateText(String text) {
		if (text == null || text.length() <= MAX_TEXT_LENGTH) {
			return text;
		}
		// A 1500-character text gives its first 1000 characters, while text of 1000 or fewer comes
		// back as the same instance.
		return text.substring(0, MAX_TEXT_LENGTH);
	}
}
