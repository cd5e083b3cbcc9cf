/*
 * Sends one order-update request for a single order id and routes the answer to a
 * LoopingUpdateCallback, which may run the retry through the plugin.
 */
package com.dorribex.order;

import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import org.json.JSONObject;

final class LoopingUpdateTask implements Runnable {
	final OrderPlugin plugin;
	final String orderId;
	final PluginResultCallback callback;

	LoopingUpdateTask(OrderPlugin plugin, String orderId, PluginResultCallback callback) {
		this.plugin = plugin;
		this.orderId = orderId;
		this.callback = callback;
	}

	@Override
	public final void run() {
		JSONObject param = new JSONObject();
		try {
			param.put("orderId", this.orderId);
		} catch (Exception e) {
			// A failed put is only logged, and the update request is still sent with whatever
			// param holds.
			LogUtil.ew(plugin.TAG, e);
		}
		PollingScheme.getInstance(OrderPlugin.activity).updateOrder(param, new LoopingUpdateCallback(this));
	}
}
