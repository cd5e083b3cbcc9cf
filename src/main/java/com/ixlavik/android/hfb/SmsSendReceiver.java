/*
 * Records the result of the SMS send broadcast on the shared plug-in, then stops listening, so
 * only the first broadcast is kept.
 */
package com.ixlavik.android.hfb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The send status of Huafubao's SMS: it is kept on the plug-in, which then stops listening. */
class SmsSendReceiver extends BroadcastReceiver {
	private final HfswSmsPlugin plugin;

	SmsSendReceiver(HfswSmsPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		plugin.sendState = getResultCode();
		// Only RESULT_OK counts as sent; any other result code leaves smsSent false.
		plugin.smsSent = plugin.sendState == Activity.RESULT_OK;
		plugin.unregisterSmsReceiver();
	}
}
