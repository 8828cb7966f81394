package com.selsaro.youche.util;

/**
 * 字符串工具类
 */
public class StringUtil {
	private StringUtil() {}

	/**
	 * True for null, "" and text of spaces only, which the input checks treat as not filled in.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
