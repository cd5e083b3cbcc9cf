/*
 * Takes a token out of a server answer and continues the login with it: cb becomes the plugin's
 * resultHandler, the token is saved, and the account request runs with an AccountErrorCallback.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer that carries a token ({"result":{"token_key","token_secret"}}), as register gives:
 * the token logs the account in and the login's result goes to cb. A failure goes to cb as ERROR.
 */
class RegisterResultCallback implements RequestCallback
{
	final UserLoginPlugin plugin;
	final PluginResultCallback cb;

	RegisterResultCallback(UserLoginPlugin plugin, PluginResultCallback cb)
	{
		this.plugin = plugin;
		this.cb = cb;
	}

	@Override
	public void onSuccess(Object body)
	{
		try
		{
			JSONObject result = new JSONObject(body.toString()).getJSONObject("result");
			// resultHandler is set before the account request starts, so it is in place for
			// whatever that request does.
			plugin.resultHandler = cb;
			plugin.saveToken(result.getString("token_key"), result.getString("token_secret"));
			plugin.getAccountInfo(new AccountErrorCallback(plugin), true, true);
		}
		catch (JSONException e)
		{
			// A body without "result" throws before resultHandler changes. A body missing
			// token_key or token_secret throws after resultHandler changes but before saveToken.
			cb.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, e.toString()));
		}
	}

	@Override
	public void onFail(ServerError error)
	{
		cb.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error.toString()));
	}
}
