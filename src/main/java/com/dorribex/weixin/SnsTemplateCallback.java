/*
 * Receives the raw template JSON, takes result.text from it and asks
 * WeixinPlugin.sendWeixinMessage to share that text. Any failure reports ERROR with the plugin's
 * weixin_share_status_failure string.
 */
package com.dorribex.weixin;

import com.s1.lib.internal.ResultListener;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.HashMap;

import org.json.JSONObject;

/** Shares the server's template text to the timeline (type 1) or a chat. */
class SnsTemplateCallback implements ResultListener
{
	private final WeixinPlugin plugin;
	private final PluginResultCallback callback;
	private final int type;

	SnsTemplateCallback(WeixinPlugin plugin, PluginResultCallback callback, int type)
	{
		this.plugin = plugin;
		this.callback = callback;
		this.type = type;
	}

	@Override
	public void onResult(Object template)
	{
		try
		{
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("msg_type", 1);
			// Any type other than 1 becomes 2; for example, type 5 is sent as share_type 2.
			data.put("share_type", type == 1 ? 1 : 2);
			data.put("text", new JSONObject((String) template).getJSONObject("result").getString("text"));
			plugin.sendWeixinMessage(data, callback);
		}
		catch (Exception e)
		{
			// A null template, which TemplateCallback passes on a server failure, also ends here,
			// because parsing it throws.
			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, plugin.getString("weixin_share_status_failure")));
		}
	}
}
