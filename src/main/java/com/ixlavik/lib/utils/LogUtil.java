/*
 * The s1 LogUtil under this package, plus tw, which logs through ew.
 */
package com.ixlavik.lib.utils;

public class LogUtil extends com.s1.lib.utils.LogUtil {
	/** Logs the throwable as a warning, as ew does. */
	public static void tw(String tag, Throwable e) {
		ew(tag, e);
	}
}
