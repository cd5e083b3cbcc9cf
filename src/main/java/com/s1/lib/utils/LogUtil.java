/*
 * Thin wrappers over Android logging.
 */
package com.s1.lib.utils;

import android.util.Log;

public class LogUtil
{
	public static void d(String tag, String message)
	{
		// String.valueOf turns a null message into the text "null", so Log never gets null.
		Log.d(tag, String.valueOf(message));
	}

	public static void i(String tag, String message)
	{
		Log.i(tag, String.valueOf(message));
	}

	public static void w(String tag, String message)
	{
		Log.w(tag, String.valueOf(message));
	}

	public static void e(String tag, String message)
	{
		Log.e(tag, String.valueOf(message));
	}

	/** Logs the throwable as a warning. */
	public static void ew(String tag, Throwable e)
	{
		Log.w(tag, e);
	}
}
