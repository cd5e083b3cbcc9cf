/*
 * Builds the parameter map for a token request, posts it and calls back with the parsed token and
 * secret or with the server's error. Callers set type, add parameters and set the callback, then
 * call start or execute. start adds type, the two device ids and the channel id last, so these
 * replace any parameter of the same name that was added before.
 */
package com.s1.lib.internal;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

/**
 * Fetches an access token and its secret from the server (POST oauth/token with "type" and the added
 * parameters): 4 a new guest token, 0 by login_name/login_password, 15 by a social access_token,
 * 16 by phone and code. The answer {"token","secret"} or the ServerError goes to the callback.
 */
public class TokenTask
{
	public interface Callback
	{
		void onTokenReceived(String token, String secret);

		void onTokenError(ServerError error);
	}

	int type;
	private final HashMap<String, String> params = new HashMap<String, String>();
	private Callback callback;

	public void addParam(String name, String value)
	{
		params.put(name, value);
	}

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	public void start()
	{
		params.put("type", String.valueOf(type));
		params.put("udid", SdkConfig.getInstance().getUdid());
		params.put("nudid", SdkConfig.getInstance().getNudid());
		params.put("channel_id", SdkConfig.getInstance().getChannelId());
		HttpHelper.request("POST", "oauth/token", params, 0, null, new RequestCallback()
		{
			public void onSuccess(Object body)
			{
				// The body is read as a JSON string whose object must carry both "token" and
				// "secret".
				JsonObject json = JsonParser.parseString((String) body).getAsJsonObject();
				callback.onTokenReceived(json.get("token").getAsString(), json.get("secret").getAsString());
			}

			public void onFail(ServerError error)
			{
				callback.onTokenError(error);
			}
		});
	}

	public void execute()
	{
		start();
	}
}
