/*
 * Plug-ins implement onAppInit; onInitReady forwards to it unless a plug-in overrides the default.
 */
package com.ixlavik.lib.plugin.interfaces;

import android.app.Activity;

/** A plug-in told when the SDK's init is done; the SDK calls onInitReady, the plug-ins implement onAppInit. */
public interface OnAppInitListener {
	void onAppInit(Activity activity);

	default void onInitReady(Activity activity) {
		onAppInit(activity);
	}
}
