/*
 * Holds the game's callback. Each call to callback() makes a new UserInfoResultHandler bound to
 * this request, and result is a public field that anyone may set.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/** The game's login: a login's result handed to handler as a UserInfo, and kept in result. */
public class UserInfoRequest
{
	public PluginResult result;
	final PluginResultCallback handler;

	public UserInfoRequest(PluginResultCallback handler)
	{
		this.handler = handler;
	}

	/** The callback to give the "user" plug-in's login. */
	public PluginResultCallback callback()
	{
		return new UserInfoResultHandler(this);
	}
}
