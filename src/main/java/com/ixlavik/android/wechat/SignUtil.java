/*
 * Hashes text with SHA-1 and returns the digest as hex text.
 */
package com.ixlavik.android.wechat;

import java.security.MessageDigest;

/** Signs WeChat pay parameters. */
public class SignUtil {
	/** The SHA-1 of the text's UTF-8 bytes, in lower-case hex; null if it can't be made. */
	public static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				// %02x prints each byte as two hex digits, negative bytes included, so the result
				// is always 40 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// A null text also ends up here, through the exception from getBytes, and gives null.
			return null;
		}
	}
}
