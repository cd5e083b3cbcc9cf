/*
 * Matches the code against the listener's known codes for two SDK versions, reads the order id and
 * price from the plug-in, and tells the handler only after the panel and receiver are closed.
 */
package com.ixlavik.android.mm;

import android.text.TextUtils;

import com.ixlavik.lib.plugin.PluginResult;

import java.util.HashMap;

/**
 * The MM SDK's billing code, on the UI thread: paid (order, subscription or late order), cancelled, else failed.
 * The plug-in closes the WF panel and its SMS receiver; the pay caller gets the outcome (paid: the order id).
 */
class BillingFinishTask implements Runnable {
	private final SmsMmPlugin.MMpayOnPurchaseListener listener;
	private final String code;

	BillingFinishTask(SmsMmPlugin.MMpayOnPurchaseListener listener, String code, HashMap info) {
		this.listener = listener;
		this.code = code;
	}

	@Override
	public void run() {
		SmsMmPlugin plugin = listener.plugin;
		// The status starts as ERROR, so any code not listed below, null included, counts as a
		// failure.
		PluginResult.Status status = PluginResult.Status.ERROR;
		if (is(listener.BILL_ORDER_OK_V317, listener.AUTH_OK_V317, listener.WEAK_ORDER_OK_V317,
				listener.BILL_ORDER_OK_V3510, listener.AUTH_OK_V3510, listener.WEAK_ORDER_OK_V3510)) {
			status = PluginResult.Status.OK;
		} else if (is(listener.BILL_CANCEL_FAIL_V317, listener.BILL_CANCEL_FAIL_V3510)) {
			status = PluginResult.Status.CANCEL;
		}
		// status.ordinal() passes the enum position (OK 0, ERROR 1, CANCEL 2), so reordering
		// Status changes what stopwfPlugin receives.
		plugin.stopwfPlugin(listener.activity, status.ordinal(), plugin.price);
		plugin.unregisterSmsReceiver();
		if (listener.handler != null) {
			// A payment hands back plugin.orderId as the data; a cancel or a failure hands back
			// the matching tip text.
			listener.handler.onHandlePluginResult(new PluginResult(status, status == PluginResult.Status.OK ? plugin.orderId
					: plugin.getString(status == PluginResult.Status.CANCEL ? "tips_purchase_canceled" : "tips_purchase_failed")));
		}
	}

	/** Whether the code is one of these (codes that the SDK lacks are empty). */
	private boolean is(String... codes) {
		// Null or empty entries are skipped, so an empty code never matches; known.equals(code) is
		// false when the code is null.
		for (String known : codes) {
			if (!TextUtils.isEmpty(known) && known.equals(code)) {
				return true;
			}
		}
		return false;
	}
}
