package com.dorribex.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns Ixlavik purchase callbacks into PluginResult values. Success carries the identifier, and
 * failure carries a map keyed "identifier" and "errorMsg". With a null callback, both outcomes are
 * dropped.
 */
final class PluginPurchaseForwarderB implements Ixlavik.PurchaseCallback {
    final ChargePlugin plugin;
    final PluginResultCallback callback;
    
    PluginPurchaseForwarderB(ChargePlugin plugin, PluginResultCallback callback) {
		this.plugin = plugin;
		this.callback = callback;
	}

	@Override
	public final void onPurchaseSucceeded(String identifier) {
		if (callback != null) {
			PluginResult result = new PluginResult(PluginResult.ResultCode.OK, identifier);
			callback.onHandlePluginResult(result);
		}
	}

	@Override
	public final void onPurchaseFailed(String identifier, String errorMsg) {
		if (callback != null) {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("identifier", identifier);
			values.put("errorMsg", errorMsg);
			PluginResult errCode = new PluginResult(PluginResult.ResultCode.ERROR, values);
			callback.onHandlePluginResult(errCode);
		}
	}
}
