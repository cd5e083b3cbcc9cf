/*
 * Receives the red-packet template text and shares it with rewardType as the share type; unlike a
 * message share, it passes no extras.
 */
package com.dorribex.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/** Shares the red-packet template (its #playerId# the signed-in player), with its image fetched anew, once the server has answered it. */
final class RedPackageCallback implements PluginResultCallback
{
	private final WeixinPlugin plugin;
	private final int rewardType;
	private final PluginResultCallback callback;

	RedPackageCallback(WeixinPlugin plugin, int rewardType, PluginResultCallback callback)
	{
		this.plugin = plugin;
		this.rewardType = rewardType;
		this.callback = callback;
	}

	@Override
	public void onHandlePluginResult(PluginResult result)
	{
		try
		{
			if (result.getStatus() == PluginResult.ResultCode.OK)
			{
				plugin.shareWeiXin(rewardType, plugin.parserTemplate(null, result.getMessage()), true, null, callback);
				// Returning here keeps a successful share from also being reported as a failure.
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached for a non-OK status or for any exception while sharing; both become the same
		// failure text.
		plugin.onCallBack(callback, new PluginResult(PluginResult.ResultCode.ERROR, plugin.getString("weixin_share_status_failure")));
	}
}
