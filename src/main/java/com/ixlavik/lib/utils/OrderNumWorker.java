/*
 * Makes random digit strings with one SecureRandom shared by all callers.
 */
package com.ixlavik.lib.utils;

import java.security.SecureRandom;

/** Order numbers made on the device when the server gave none. */
public class OrderNumWorker {
	private static final SecureRandom random = new SecureRandom();

	/** A number of that many digits. */
	public static String maker(int length) {
		StringBuilder number = new StringBuilder(length);
		// The first digit is 1 to 9, so there is never a leading zero; a length of 0 or 1 still
		// gives one digit.
		number.append(1 + random.nextInt(9));
		while (number.length() < length) {
			number.append(random.nextInt(10));
		}
		return number.toString();
	}
}
