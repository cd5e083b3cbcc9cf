/*
 * Gathers the answers of a batch of order queries into one result for the caller. Each answer is
 * parsed. A successful one removes its ids from the stored pending list and adds its records to
 * the plugin's queryResults, and every answer bumps the plugin's queryCount. When the count
 * reaches the number of queried ids, pending orders age by one attempt and the caller gets a
 * single result.
 */
package com.dorribex.order;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class QueryResultCallback implements PluginResultCallback {
	final OrderPlugin plugin;
	final JSONObject orders;
	final ArrayList orderIds;
	final PluginResultCallback callback;

	QueryResultCallback(OrderPlugin plugin, JSONObject orders, ArrayList orderIds,
	                    PluginResultCallback callback) {
		this.plugin = plugin;
		this.orders = orders;
		this.orderIds = orderIds;
		this.callback = callback;
	}

	/** The answers come on the request threads at once: they are counted and collected one at a time. */
	@Override
	public final void onHandlePluginResult(PluginResult result) {
		synchronized (plugin) {
			handle(result);
		}
	}

	private void handle(PluginResult result) {
        LogUtil.d(plugin.TAG, "查询结束" + result.getMessage());
        JSONObject jsonObject=null;
        OrderQueryResult orderQueryResult = new OrderQueryResult();
		try {
			 jsonObject = new JSONObject(result.getMessage());
             orderQueryResult.code = jsonObject.optString("code");
             orderQueryResult.msg = jsonObject.optString("msg");
             orderQueryResult.result = jsonObject.optJSONArray("result");
            if (result.getStatus() == PluginResult.ResultCode.OK) {
                LogUtil.d(plugin.TAG, "查询成功");
                LogUtil.d(plugin.TAG, "orders2:" + orders.toString());
                // These are the ids this query sent; all of them are removed from the pending list
                // once the query succeeds.
                JSONArray array = (JSONArray) orders.opt("orderId");

                for (int i = 0; i < array.length(); i++) {
                	PollingScheme.getInstance(OrderPlugin.activity).removeOrder(array.getString(i));
                }
                int len = orderQueryResult.result == null ? 0 : orderQueryResult.result.length();
                for (int j = 0; j < len; j++) {
                    plugin.queryResults.put(orderQueryResult.result.get(j));
                }
            } else {
                LogUtil.d(plugin.TAG, "查询失败");
            }
		} catch (JSONException e) {
			 LogUtil.ew(plugin.TAG, e);
		}
        // Counted for successes, failures and unparseable answers alike, so the batch still ends
        // if some answers fail. handle itself never resets queryCount or queryResults.
        plugin.queryCount++;
        // For example, with three ids the first two answers only log, and the third produces the
        // final result.
        if (plugin.queryCount >= orderIds.size()) {

            LogUtil.d(plugin.TAG, "查询完成");

            // Runs after the removals, so orders removed by successful answers are not aged.
            PollingScheme.getInstance(OrderPlugin.activity).incrementTimes();

            if (plugin.queryResults.length() > 0) {

                LogUtil.d(plugin.TAG, "有成功结果返回");
                orderQueryResult.result = plugin.queryResults;
				// With collected records the caller gets OK, with code and msg taken from the last
				// answer; otherwise the last answer is passed on as it came.
				result = new PluginResult(PluginResult.ResultCode.OK, orderQueryResult.toString());

            } else {
                LogUtil.d(plugin.TAG, "没有成功结果返回");
            }
            LogUtil.d(plugin.TAG, "最后返回的结果：" + result.getMessage());
            callback.onHandlePluginResult(result);

        } else {
            LogUtil.d(plugin.TAG, "第" + plugin.queryCount + "次查询完成");
        }
	}
}
