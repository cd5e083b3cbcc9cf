/*
 * Stores the SMS send broadcast's result code and two flags on the plug-in; it does not unregister
 * itself, since BillingFinishTask does that.
 */
package com.ixlavik.android.mm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The send status of the MM SDK's SMS, kept on the plug-in. */
class SmsReceiver extends BroadcastReceiver {
	private final SmsMmPlugin plugin;

	SmsReceiver(SmsMmPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		plugin.sendStatus = getResultCode();
		plugin.smsDelivered = plugin.sendStatus == Activity.RESULT_OK;
		// The two flags always hold opposite values: RESULT_OK sets delivered to true, and any
		// other code sets failed to true.
		plugin.smsFailed = !plugin.smsDelivered;
	}
}
