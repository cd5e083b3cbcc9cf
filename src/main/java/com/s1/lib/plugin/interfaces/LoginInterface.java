/*
 * Sign-in calls that a login plug-in offers: login with or without its own view, the follower,
 * friend and bilateral URLs, its login type, and whether it is supported.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultCallback;

/** A social sign-in plug-in (QQ, WeChat): it signs the player in and answers with the sign-in URL. */
public interface LoginInterface
{
	void login(Activity activity, String extraInfo, PluginResultCallback callback);

	void showLoginView(Activity activity, String extraInfo, PluginResultCallback callback);

	String getFollowersUrl();

	String getFriendsUrl();

	String getBilateralUrl();

	int getLoginType();

	boolean isSupport();
}
