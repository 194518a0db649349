/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex digits, and rethrows any checked
 * exception as a RuntimeException.
 */
package com.obvario.cn.until;

import java.security.MessageDigest;

/**
 * MD5加密，生成请求的token
 */
public class MD5 {

	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps each byte to 0–255, so -1 prints as "ff" and 10 prints as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
