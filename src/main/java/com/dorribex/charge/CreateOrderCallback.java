/*
 * Turns the SDK's order-creation answer into a PluginResult for the caller's callback, and reports
 * each outcome once.
 */
package com.dorribex.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.Map;

/** The order that createOrder made (OK with its map), or why none was made (ERROR). */
final class CreateOrderCallback implements Ixlavik.OrderCallback {
	final PluginResultCallback callback;

	CreateOrderCallback(ChargePlugin plugin, PluginResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onOrderCreated(Map<String, Object> result) {
		// The server's order map is passed as the payload unchanged.
		callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, result));
	}

	@Override
	public final void onFailed(String error) {
		// The SDK's error text is the payload of the ERROR result.
		callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error));
	}
}
