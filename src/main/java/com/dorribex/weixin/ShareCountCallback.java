/*
 * Turns the server's answer to a share-count request into a plugin result. A success becomes OK
 * with the raw response string, and a failure becomes ERROR with the server error's detail. Both
 * are delivered through WeixinPlugin.onCallBack rather than straight to the callback.
 */
package com.dorribex.weixin;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/** The server's count of the player's red-packet shares. */
final class ShareCountCallback implements RequestCallback
{
	private final WeixinPlugin plugin;
	private final PluginResultCallback callback;

	ShareCountCallback(WeixinPlugin plugin, PluginResultCallback callback)
	{
		this.plugin = plugin;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object response)
	{
		plugin.onCallBack(callback, new PluginResult(PluginResult.ResultCode.OK, (String) response));
	}

	@Override
	public void onFail(ServerError error)
	{
		plugin.onCallBack(callback, new PluginResult(PluginResult.ResultCode.ERROR, error.err_detail));
	}
}
