/*
 * Receives a price lookup and, if it succeeded, sends an SMS pay report through ChargeApi with the
 * pay type and the price as a double. On failure it only logs the message.
 */
package com.dorribex.charge;

import android.content.Context;

import com.dorribex.jo.api.ChargeApi;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

final class SmsReportCallback implements PluginResultCallback {
	final ChargePlugin plugin;
	final int payType;
	final ChargeApi api;
	final Context context;
	
SmsReportCallback(ChargePlugin plugin, int payType, ChargeApi api, Context context) {
		this.plugin = plugin;
		this.payType = payType;
		this.api = api;
		this.context = context;
	}

	@Override
	public final void onHandlePluginResult(PluginResult pluginResult) {
		if (PluginResult.ResultCode.OK == pluginResult.getStatus()) {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("payType", payType);
			// The data is parsed from its string form, so 6 or "6.0" both give 6.0. A null or
			// non-numeric value throws NumberFormatException here.
			values.put("amount", Double.parseDouble(String.valueOf(pluginResult.getData())));

			LogUtil.i(plugin.tag, "submitSMS--payType:" + values.get("payType") + "|amount:" + values.get("amount"));
			// 112: function id of the SMS payment report
			api.callFunction(context, ChargeApi.SMS_PAY_REPORT, values, new SmsReportResultCallback(this));
		} else {
			LogUtil.e(plugin.tag, "短代上报获取金额失败：" + pluginResult.getMessage());
		}
	}
}
