/*
 * Turns the two possible answers of the SDK's exit dialog into PluginResult statuses.
 */
package com.dorribex.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/** The exit dialog's answer: OK when the player confirms, CANCEL when not. */
final class ExitResultCallback implements Ixlavik.ExitCallback {
	final PluginResultCallback callback;

	ExitResultCallback(ChargePlugin plugin, PluginResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onExitConfirmed() {
		// Only the status carries the answer: neither result has a payload.
		callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK));
	}

	@Override
	public final void onExitCanceled() {
		callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.CANCEL));
	}
}
