/*
 * Captures one callback and one result so that delivery can be queued as a Runnable; it delivers
 * on whichever thread runs it, once per run.
 */
package com.dorribex.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/** Hands a result to its callback, posted by WeixinPlugin.onCallBack. */
final class CallbackPoster implements Runnable
{
	private final PluginResultCallback callback;
	private final PluginResult result;

	CallbackPoster(WeixinPlugin plugin, PluginResultCallback callback, PluginResult result)
	{
		this.callback = callback;
		this.result = result;
	}

	@Override
	public void run()
	{
		callback.onHandlePluginResult(result);
	}
}
