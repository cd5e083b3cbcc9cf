/*
 * Turns the HFSWPay SDK's result code into a PluginResult for the plug-in's caller, after first
 * ending the plug-in's SMS listening.
 */
package com.ixlavik.android.hfb;

import com.ixlavik.lib.plugin.PluginResult;
import com.ixlavik.lib.plugin.PluginResultHandler;
import com.umpay.huafubao.HFSWPay;

/** Hands Huafubao's outcome to the pay caller (paid: the order id), once the plug-in stops listening for the SMS. */
class HfswPayResultListener implements HFSWPay.ResultListener {
	private final HfswSmsPlugin plugin;
	private final PluginResultHandler handler;

	HfswPayResultListener(HfswSmsPlugin plugin, PluginResultHandler handler) {
		this.plugin = plugin;
		this.handler = handler;
	}

	@Override
	public void onPayResult(int result, String orderId) {
		// The receiver is unregistered before anything else, so listening stops even when there is
		// no handler to tell.
		plugin.unregisterSmsReceiver();
		if (handler != null) {
			// Only PAY_OK and PAY_CANCEL are told apart; every other code reaches the handler as
			// ERROR with the failure text.
			handler.onHandlePluginResult(result == HFSWPay.PAY_OK ? new PluginResult(PluginResult.Status.OK, orderId)
					: result == HFSWPay.PAY_CANCEL ? new PluginResult(PluginResult.Status.CANCEL, plugin.getString("tips_purchase_canceled"))
					: new PluginResult(PluginResult.Status.ERROR, plugin.getString("tips_purchase_failed")));
		}
	}
}
