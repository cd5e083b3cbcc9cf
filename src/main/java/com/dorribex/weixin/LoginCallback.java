/*
 * Sits between the WeChat sign-in and the server step; AccessTokenCallback reuses it unchanged.
 */
package com.dorribex.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/** After WeChat's sign-in: answers the sign-in URL for the server's openid and token, or passes a failure on. */
class LoginCallback implements PluginResultCallback
{
	private final WeixinPlugin plugin;
	private final PluginResultCallback callback;

	LoginCallback(WeixinPlugin plugin, PluginResultCallback callback)
	{
		this.plugin = plugin;
		this.callback = callback;
	}

	@Override
	public void onHandlePluginResult(PluginResult result)
	{
		// The OK message is the input to requestIdsOauth, which then owns the answer; a failure
		// keeps its status and message.
		if (result.getStatus() == PluginResult.ResultCode.OK) plugin.requestIdsOauth(result.getMessage(), callback);
		else callback.onHandlePluginResult(result);
	}
}
