/*
 * Checks a phone number: exactly eleven digits that start with 1.
 */
package com.obvario.cn.until;

public class StringUtil {

	/**
	 * 手机号码：11位，以1开头
	 */
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
