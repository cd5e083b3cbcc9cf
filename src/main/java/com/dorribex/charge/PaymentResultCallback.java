/*
 * Gathers the SDK's payment, general and redeem answers under one object.
 */
package com.dorribex.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/**
 * The SDK's text answers (payment queries, agreements, givens, redeem codes): OK or ERROR with the
 * text as the message.
 */
final class PaymentResultCallback extends Ixlavik.IxlavikCallBack implements Ixlavik.PaymentListener, Ixlavik.RedeemListener {
	final PluginResultCallback callback;

	PaymentResultCallback(ChargePlugin plugin, PluginResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onSucceeded(String response) {
		callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, response));
	}

	@Override
	public final void onFailed(String response) {
		callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, response));
	}

	/**
	 * onSuccess, onFail and the redeem methods all forward to onSucceeded or onFailed, so every
	 * answer reaches callback as OK or ERROR with its text unchanged.
	 */
	@Override
	public final void onSuccess(String buf) {
		onSucceeded(buf);
	}

	@Override
	public final void onFail(String buf) {
		onFailed(buf);
	}

	@Override
	public final void onRedeemSucceed(String code) {
		// For redeem answers, the text is the code the SDK handed back.
		onSucceeded(code);
	}

	@Override
	public final void onRedeemFail(String code) {
		onFailed(code);
	}
}
