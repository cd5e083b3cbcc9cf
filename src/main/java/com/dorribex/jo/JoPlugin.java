/*
 * Handles one numbered function by posting its parameters to the order server's sms_report path.
 * It then turns the HTTP outcome into a PluginResult for the caller.
 */
package com.dorribex.jo;

import android.content.Context;

import com.dorribex.jo.api.ChargeApi;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.HashMap;
import java.util.Map;

/** The "jo" plug-in: function 112 reports an SMS purchase (payType, amount) to the order server. */
public class JoPlugin extends Plugin implements ChargeApi
{
	/**
	 * Nothing is prepared here; callFunction reads order_url from SdkConfig on every call.
	 */
	@Override
	protected void onInitialize(Context context)
	{
	}

	@Override
	public boolean isFunctionSupported(int function)
	{
		return function == SMS_PAY_REPORT;
	}

	@Override
	public void callFunction(Context context, int function, Map<String, Object> params, final PluginResultCallback callback)
	{
		if (!isFunctionSupported(function))
		{
			// For example, function 7 answers ERROR "function 7 not supported" and sends no
			// request.
			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "function " + function + " not supported"));
			return;
		}
		// The parameters are copied into a new map, so params must not be null, because the
		// HashMap copy constructor throws on null.
		HttpHelper.request("POST", SdkConfig.getInstance().get("order_url") + "/sms_report", new HashMap<String, Object>(params), 0, null, new RequestCallback()
		{
			public void onSuccess(Object result)
			{
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, result));
			}

			public void onFail(ServerError error)
			{
				// The server's err_detail text becomes the ERROR message.
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error.err_detail));
			}
		});
	}
}
