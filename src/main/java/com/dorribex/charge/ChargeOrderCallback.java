/*
 * Turns the payment SDK's charge-page events into PluginResult values for the caller's callback.
 * ChargePlugin creates a fresh one for each showChargeView call and for the unit-price
 * purchaseProduct call, and it reads the plugin only for its log tag.
 */
package com.dorribex.charge;

import android.util.Log;

import com.ixlavik.android.Ixlavik;
import com.s1.e.a.z;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/**
 * reports OK with extra_info, order_id and product_identifier when an order is created, and ERROR with no
 * data when the charge page closes.
 */
final class ChargeOrderCallback implements Ixlavik.ChargeCallback{
	final ChargePlugin plugin;
	final PluginResultCallback callback;
	ChargeOrderCallback(ChargePlugin plugin, PluginResultCallback callback){
		this.plugin = plugin;
		this.callback = callback;
	}
	@Override
	public final void onOrderCreated(String orderId, String productIdentifier, String extraInfo) {

		Log.e(plugin.tag, "onOrderCreated"+extraInfo+", productIdentifier="+productIdentifier+",orderId:"+orderId);
		// The OK result carries one object holding the three SDK arguments under the keys
		// extra_info, order_id and product_identifier.
		z extras = new z();
		extras.a("extra_info", extraInfo);
		extras.a("order_id",orderId);
		extras.a("product_identifier",productIdentifier);
		// The callback is called here and at the page-finished event without a null check, so each
		// entry point that builds this class must be given a non-null callback.
		callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK,extras));
	};
	
	@Override
	public final void onChargePageFinished(){
		
		Log.e(plugin.tag, "onChargePageFinished()");
		callback.onHandlePluginResult(new PluginResult(
				PluginResult.ResultCode.ERROR));
	}
}
