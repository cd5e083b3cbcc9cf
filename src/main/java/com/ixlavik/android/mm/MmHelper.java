/*
 * Small helpers for the MM plug-in: prepare loads the settings through IxlavikCache, and
 * finishInit only logs.
 */
package com.ixlavik.android.mm;

import android.content.Context;

import com.ixlavik.lib.internal.IxlavikCache;
import com.ixlavik.lib.utils.LogUtil;

/** The MM settings: prepare reads them for the app, prepareValue gives one trimmed (empty is none). */
class MmHelper {
	static void prepare(Context context) {
		IxlavikCache.get(context);
	}

	static String prepareValue(String value) {
		// Example: "  a1 " gives "a1"; null or a value of only spaces gives null.
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	/** The SDK answers the init through onInitFinish. */
	static void finishInit(Context context) {
		// Only logs the package name; it starts nothing.
		LogUtil.d("MmHelper", "MM init asked for " + context.getPackageName());
	}
}
