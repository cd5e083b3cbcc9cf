/*
 * Inherits all behavior: OK results go on to requestIdsOauth, and failures go straight back to the
 * callback.
 */
package com.dorribex.weixin;

import com.s1.lib.plugin.PluginResultCallback;

/** getWeixinLoginAccessToken's answer: the same as a sign-in's. */
final class AccessTokenCallback extends LoginCallback
{
	AccessTokenCallback(WeixinPlugin plugin, PluginResultCallback callback)
	{
		super(plugin, callback);
	}
}
