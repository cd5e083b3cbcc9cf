/*
 * Caches one channel id for the whole process in a static field that all callers share.
 */
package com.ixlavik.android.mm;

import android.app.Activity;

import com.ixlavik.lib.internal.IxlavikCache;

/** MM's pay channel: the setting mm_channel_id, else the app's channel; read again at each resume. */
class PayChannelHelper {
	private static String channelId;

	static void refresh(Activity activity) {
		IxlavikCache cache = IxlavikCache.get(activity);
		String id = cache.getConfig("mm_channel_id");
		channelId = id != null ? id : cache.getChannelId();
	}

	static String channelId(Activity activity) {
		// Reads the settings only while nothing is cached; with a null activity and no cached id,
		// it returns null.
		if (channelId == null && activity != null) {
			refresh(activity);
		}
		return channelId;
	}
}
