/*
 * Contract for JoPlugin: callFunction answers unsupported numbers itself with ERROR, so calling
 * isFunctionSupported first is optional.
 */
package com.dorribex.jo.api;

import android.content.Context;

import com.s1.lib.plugin.PluginResultCallback;

import java.util.Map;

/** The "jo" plug-in's numbered functions (112: the report of an SMS purchase). */
public interface ChargeApi
{
	int SMS_PAY_REPORT = 112;

	boolean isFunctionSupported(int function);

	void callFunction(Context context, int function, Map<String, Object> params, PluginResultCallback callback);
}
