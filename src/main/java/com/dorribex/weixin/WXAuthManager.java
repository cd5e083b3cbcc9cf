/*
 * Runs WeChat sign-in through one shared instance. init stores the API and app id; authorize
 * records a listener and sends an auth request; onResp, called later, either reports a cancel or
 * failure or exchanges WeChat's code with the server through WeixinRequest. init must run before
 * authorize. Only the latest listener is kept, so overlapping sign-ins answer only the last
 * caller.
 */
package com.dorribex.weixin;

import com.s1.lib.internal.NetworkManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;

/**
 * WeChat sign-in: asks WeChat to authorise the player; WeChat's code comes back through WXEntryActivity,
 * and the server hands out the player's openid and token for it.
 */
public final class WXAuthManager
{
	private static final WXAuthManager instance = new WXAuthManager();

	private IWXAPI api;
	private String appId;
	/**
	 * Listener for the sign-in in progress. authorize replaces it, and onResp reads it without
	 * clearing it.
	 */
	private WeixinRequest.Listener listener;

	public static WXAuthManager getInstance()
	{
		return instance;
	}

	void init(IWXAPI api, String appId, String appKey)
	{
		this.api = api;
		this.appId = appId;
	}

	void authorize(final PluginResultCallback callback)
	{
		// Adapts the plugin callback to the listener's three outcomes, mapping them to OK, ERROR
		// and CANCEL results that carry the response text.
		authorize(new WeixinRequest.Listener()
		{
			@Override
			public void onSuccess(String response)
			{
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, response));
			}

			@Override
			public void onFailure(String response)
			{
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, response));
			}

			@Override
			public void onCancel(String response)
			{
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.CANCEL, response));
			}
		});
	}

	void authorize(WeixinRequest.Listener listener)
	{
		this.listener = listener;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_login";
		api.sendReq(req);
	}

	/** WeChat's answer to authorize, from WXEntryActivity. */
	public void onResp(int errCode, String code)
	{
		if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
		{
			// A cancel reports an empty string rather than an error text.
			listener.onCancel("");
		}
		else if (errCode != BaseResp.ErrCode.ERR_OK)
		{
			// Any other non-OK code becomes a failure text; for example, code -4 gives "WeChat
			// error -4".
			listener.onFailure("WeChat error " + errCode);
		}
		else
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("appid", appId);
			params.put("code", code);
			// The server's token response, or its error detail, reaches the same listener through
			// WeixinRequest.
			NetworkManager.request("GET", "sns/wechat_token", params, 16777216, null, new WeixinRequest(listener));
		}
	}
}
