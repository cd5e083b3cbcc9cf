/*
 * Reads two settings into static fields; load can run again at any time and overwrites both.
 */
package com.ixlavik.lib.config;

import com.ixlavik.lib.internal.IxlavikCache;

/** The SDK's flags, from the s1 settings debug and server_environment (2 "ts", 3 and 4 test, else production). */
public class AppConfig {
	public static boolean debug;
	public static int environment;

	/** When the SDK's classes load. */
	public static void init() {
		load();
	}

	/** Again at a start, once the settings may have been read. */
	public static void load() {
		IxlavikCache cache = IxlavikCache.get();
		// parseBoolean gives true only for "true" in any letter case; a missing setting gives
		// false.
		debug = Boolean.parseBoolean(cache.getConfig("debug"));
		String value = cache.getConfig("server_environment");
		// A missing setting gives 0; text that is not a whole number throws NumberFormatException.
		environment = value == null ? 0 : Integer.parseInt(value);
	}
}
