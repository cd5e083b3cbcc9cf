/*
 * Reports OK to the initDskyPay caller once the payment SDK signals that initialization has
 * completed. A null callback is skipped, and no result is reported before that signal arrives.
 */
package com.dorribex.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

final class SdkInitCallback extends Ixlavik.IxlavikInterface {
	final ChargePlugin plugin;
	final PluginResultCallback callback;
	SdkInitCallback ( ChargePlugin plugin, PluginResultCallback callback) {
		this.plugin = plugin;
		this.callback = callback;
	}
	@Override
	public final void onSdkInitializeCompleted () {
		LogUtil.d(plugin.tag, "onSdkInitializeCompleted");
		// initDskyPay passes its caller's callback through unchecked, so it may be null here.
		if (callback != null) {
			callback.onHandlePluginResult(new PluginResult(
					PluginResult.ResultCode.OK));
		}
	};
}
