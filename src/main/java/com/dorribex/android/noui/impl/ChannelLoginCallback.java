/*
 * Inherits all its behaviour from RegisterResultCallback; the constructor passes only plugin and
 * cb to it.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.plugin.PluginResultCallback;

import java.util.HashMap;

/** The channel's login answer: like register's, its token logs the account in. */
final class ChannelLoginCallback extends RegisterResultCallback
{
	ChannelLoginCallback(UserLoginPlugin plugin, HashMap<String, Object> params, PluginResultCallback cb)
	{
		super(plugin, cb);
	}
}
