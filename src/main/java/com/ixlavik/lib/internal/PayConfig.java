/*
 * Makes sure the settings are loaded for the context, then reads single settings as text through
 * IxlavikCache; the instance holds no state of its own.
 */
package com.ixlavik.lib.internal;

import android.content.Context;

/** The payment settings, read as text from IxlavikCache's store ("pay" names the carrier build: cm, ct, cu, baidu_dk). */
public class PayConfig {
	private static final PayConfig s_instance = new PayConfig();

	public static PayConfig getInstance(Context context) {
		IxlavikCache.get(context);
		return s_instance;
	}

	public String get(String key) {
		return IxlavikCache.get().getConfig(key);
	}
}
