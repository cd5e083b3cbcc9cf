/*
 * Activity callbacks for a plug-in; savedInstanceState is null on a fresh start.
 */
package com.ixlavik.lib.internal;

import android.app.Activity;
import android.os.Bundle;

/** A plug-in told of the game activity's creation and resumption. */
public interface ActivityLifecycleListener {
	void onCreate(Activity activity, Bundle savedInstanceState);

	void onResume(Activity activity);
}
