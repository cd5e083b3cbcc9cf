/*
 * Runs once WeChat replies. It takes the handler from the static WeixinPlugin.pendingResultHandler
 * and clears it before calling it, so a second reply finds null and is dropped.
 */
package com.dorribex.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/** Hands WeChat's answer to the share, sign-in or mini program that waits for it, once. */
final class ShareResultRunnable implements Runnable
{
	private final PluginResult result;

	ShareResultRunnable(PluginResult result)
	{
		this.result = result;
	}

	@Override
	public void run()
	{
		PluginResultCallback callback = WeixinPlugin.pendingResultHandler;
		WeixinPlugin.pendingResultHandler = null;
		if (callback != null) callback.onHandlePluginResult(result);
	}
}
