/*
 * Builds a 16-character order number from yyMMddHHmmss in the device's default time zone, followed
 * by four digits from OrderNumWorker.
 */
package com.ixlavik.android.mm;

import com.ixlavik.lib.utils.OrderNumWorker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** MM's order numbers: the time to the second and four digits (16 characters). */
class OrderNumHelper {
	static String create() {
		return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()) + OrderNumWorker.maker(4);
	}
}
