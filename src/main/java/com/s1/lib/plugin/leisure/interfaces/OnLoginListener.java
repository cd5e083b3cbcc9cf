/*
 * Implemented by plug-ins that act after a user logs in, given the current activity.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

/** A plug-in told after each login of the "user" plug-in. */
public interface OnLoginListener
{
	void onUserLoggedIn(Activity activity);
}
