/*
 * Sends an order query for one order id and routes the answer to a PollingOrderCallback, which may
 * retry through the plugin.
 */
package com.dorribex.order;

import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class PollingOrderTask implements Runnable {
	final OrderPlugin plugin;
	final String orderId;
	final PluginResultCallback callback;

	PollingOrderTask(OrderPlugin plugin, String orderId, PluginResultCallback callback) {
		this.plugin = plugin;
		this.orderId = orderId;
		this.callback = callback;
	}

	@Override
	public final void run() {
		JSONObject param = new JSONObject();
		JSONArray request = new JSONArray();
		try {
			request.put(this.orderId);
			// The id is wrapped in a one-element array, giving {"orderId":["A1"]}, the same shape
			// QueryResultCallback reads back from its orders object.
			param.put("orderId", request);
		} catch (Exception e) {
			LogUtil.ew(plugin.TAG, e);
		}
		PollingScheme.getInstance(OrderPlugin.activity).queryOrder(param, new PollingOrderCallback(this));
	}
}
