/*
 * Fetches the signed-in user's profile into a callback; the second form also takes an activity and
 * extra information.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultCallback;

/** The signed-in QQ player's profile. */
public interface QQUserInterface
{
	void getQQUserInfo(PluginResultCallback callback);

	void getQQUserInfoAutoLogin(Activity activity, String extraInfo, PluginResultCallback callback);
}
