/*
 * Order creation goes through RequestManager's executor as a CreateOrderTask, while polling and
 * state updates run on one shared scheduler after delays taken from fixed schedules. The counters
 * and queryResults are plain fields shared with the tasks that get this plugin. onInitialize must
 * run before createOrder, because it sets OrderService.instance.
 */
package com.dorribex.order;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.internal.RequestManager;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "order" plug-in: payment orders, their polling and state updates on the order server, and the
 * product catalogue (OrderService). An order whose polling gave up is stored and queried again by queryOrders.
 */
public class OrderPlugin extends Plugin {
	/**
	 * A single thread, so the scheduled polling and update tasks of all orders run one after
	 * another, never at the same time.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	static Activity activity;
	final String TAG = "OrderPlugin";
	int updateCount;
	int pollingCount;
	int queryCount;
	JSONArray queryResults = new JSONArray();
	/** The wait in ms before each try. */
	final long[] updateSchedule = { 0, 250, 500, 1000, 2000 };
	final long[] pollingSchedule = { 0, 250, 500, 1000, 2000 };

	@Override
	protected void onInitialize(Context context) {
		// Set before InitTask is queued, since OrderService.init dereferences instance.
		OrderService.instance = new OrderService();
		RequestManager.getExecutor().execute(new InitTask(this));
	}

	public void onCreate(Activity activity) {
		OrderPlugin.activity = activity;
	}

	public void createOrder(String identifier, int methodId, float price, HashMap<String, Object> params,
			OrderCreator.Listener listener) {
		RequestManager.getExecutor().execute(new CreateOrderTask(new OrderCreator(listener), identifier, methodId, price, params));
	}

	public void pollingOrder(String orderId, PluginResultCallback callback) {
		// The delay is pollingSchedule[pollingCount]: with pollingCount 0 the task runs at once,
		// and with 3 it runs after 1000 ms. This method never changes the count.
		scheduler.schedule(new PollingOrderTask(this, orderId, callback), pollingSchedule[pollingCount], TimeUnit.MILLISECONDS);
	}

	public void loopingUpdateState(String orderId, PluginResultCallback callback) {
		scheduler.schedule(new LoopingUpdateTask(this, orderId, callback), updateSchedule[updateCount], TimeUnit.MILLISECONDS);
	}

	public void queryOrders(PluginResultCallback callback) throws JSONException {
		JSONArray stored = PollingScheme.getInstance(activity).getOrders();
		ArrayList<String> orderIds = new ArrayList<String>();
		// A null stored array counts as empty; each entry needs an order key, or getString throws
		// JSONException to the caller.
		for (int i = 0; stored != null && i < stored.length(); i++) {
			orderIds.add(stored.getJSONObject(i).getString("order"));
		}
		if (orderIds.isEmpty()) {
			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "no stored order"));
			return;
		}
		// Reset before any query goes out, so answers from an earlier round are not mixed in.
		queryCount = 0;
		queryResults = new JSONArray();
		for (String orderId : orderIds) {
			// One request per order, each with a one-element array such as {"orderId":["A1"]};
			// every callback also gets the full list of ids.
			JSONObject param = new JSONObject().put("orderId", new JSONArray().put(orderId));
			PollingScheme.getInstance(activity).queryOrder(param, new QueryResultCallback(this, param, orderIds, callback));
		}
	}
}
