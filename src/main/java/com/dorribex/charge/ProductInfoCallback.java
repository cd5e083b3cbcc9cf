/*
 * Turns the SDK's product lookup into a PluginResult for the price requests of the purchase flow.
 */
package com.dorribex.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/** The product's price as a Float (the SMS and Mars reports read it so), or ERROR. */
final class ProductInfoCallback implements Ixlavik.ProductListener {
	final PluginResultCallback callback;

	ProductInfoCallback(ChargePlugin plugin, PluginResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onGetProductInfoSuccessed(Ixlavik.Product product) {
		// Boxed as a Float, so getData returns an object that Method.invoke can unbox into a float
		// parameter.
		callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, Float.valueOf(product.price)));
	}

	@Override
	public final void onGetProductInfoFail(String error) {
		callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error));
	}
}
