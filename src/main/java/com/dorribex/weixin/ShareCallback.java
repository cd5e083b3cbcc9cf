/*
 * Receives the server's template JSON, edits the entry for the chosen share type in place, and
 * shares the whole template. Any failure ends as one error through onCallBack.
 */
package com.dorribex.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Shares a template from the game's template URL: the player id goes into its link and text, and the
 * player's and channel's data onto the link.
 */
final class ShareCallback implements PluginResultCallback
{
	private final WeixinPlugin plugin;
	private final PluginResultCallback callback;
	private final Map<String, Object> extra;
	private final int type;
	private final Map<String, Object> data4Template;

	ShareCallback(WeixinPlugin plugin, PluginResultCallback callback, Map<String, Object> extra, int type, Map<String, Object> data4Template)
	{
		this.plugin = plugin;
		this.callback = callback;
		this.extra = extra;
		this.type = type;
		this.data4Template = data4Template;
	}

	@Override
	public void onHandlePluginResult(PluginResult result)
	{
		try
		{
			if (result.getStatus() == PluginResult.ResultCode.OK)
			{
				JSONObject template = new JSONObject(result.getMessage());
				// type 1 picks wt_friends, and every other value picks wt_session.
				JSONObject share = template.getJSONObject("result").getJSONObject(type == 1 ? "wt_friends" : "wt_session");
				// The link is filled from extra first, and then data4Template is appended to it as
				// URL parameters.
				share.put("link", plugin.mapToUrlParams(plugin.parserTemplate(extra, share.getString("link")), data4Template));
				// The text is only filled; no parameters are appended to it.
				share.put("text", plugin.parserTemplate(extra, share.getString("text")));
				plugin.shareWeiXin(type, template.toString(), false, null, callback);
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Also reached when a JSON key is missing or parsing fails, not only on a non-OK status.
		plugin.onCallBack(callback, new PluginResult(PluginResult.ResultCode.ERROR, plugin.getString("weixin_share_status_failure")));
	}
}
