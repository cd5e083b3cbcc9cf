/*
 * Ends the SMS report chain: whatever the status, the outcome is only logged at info level, and
 * nothing is retried or passed on.
 */
package com.dorribex.charge;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

/** Logs how the server took the SMS payment report. */
final class SmsReportResultCallback implements PluginResultCallback {
	final SmsReportCallback report;

	SmsReportResultCallback(SmsReportCallback report) {
		this.report = report;
	}

	@Override
	public final void onHandlePluginResult(PluginResult pluginResult) {
		LogUtil.i(report.plugin.tag, "submitSMS " + pluginResult.getStatus() + ": " + pluginResult.getMessage());
	}
}
