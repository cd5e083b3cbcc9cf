/*
 * Exercises the order plug-in that the app's start creates, against the order server. It covers
 * making payment orders from the catalogue and polling an order until it is paid or the schedule
 * runs out. It also covers storing unpaid orders in PollingScheme, querying them again, and
 * merging the per-order answers of QueryResultCallback. Tests call startApp themselves, because
 * one seeds preferences first and another starts twice; signIn follows when the server needs a
 * valid token. Callbacks, token tasks and order listeners all answer into one queue, read through
 * next() with a 15 s limit.
 */
package com.dorribex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.s1.lib.internal.AuthHelper;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.TokenTask;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.AppInfoUtils;
import com.zaldelix.cats.CATSActivity;
import com.zaldelix.cats.SdkState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.OrderServer;
import stubserver.StubServer;

/** The "order" plug-in's jobs, on the plug-in that the app's start creates, against the order server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderPluginTest {
	/**
	 * Replaced by every startApp, so a second start in a test switches to the plug-in that start
	 * created.
	 */
	private OrderPlugin plugin;
	private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
	private final PluginResultCallback callback = new PluginResultCallback() {
		@Override
		public void onHandlePluginResult(PluginResult result) {
			results.add(result);
		}
	};

	/**
	 * PluginManager.reset comes before the activity is built, so "order" resolves to the plug-in
	 * this start registers.
	 */
	private void startApp() throws Exception {
		StubServer.start();
		PluginManager.reset();
		Robolectric.buildActivity(CATSActivity.class).setup();
		plugin = (OrderPlugin) PluginManager.getInstance(null).getPlugin("order");
	}

	/** Signs in as a new guest, as the login plug-in does: a token fetched and stored. */
	private void signIn() throws Exception {
		TokenTask task = AuthHelper.createTokenTask(RuntimeEnvironment.getApplication(), 4);
		task.setCallback(new TokenTask.Callback() {
			@Override
			public void onTokenReceived(String token, String secret) {
				// The token and secret are stored before the answer is queued, so any request made
				// after next() returns carries them.
				SdkConfig.getInstance().put("access_token", token);
				SdkConfig.getInstance().put("token_secret", secret);
				results.add(token);
			}

			@Override
			public void onTokenError(ServerError error) {
				results.add(error);
			}
		});
		task.start();
		// Takes the token or the ServerError off the queue, leaving it empty for the test.
		next();
	}

	private Object next() throws InterruptedException {
		// An empty queue after 15 s fails the test with "no result" instead of a null cast later.
		Object result = results.poll(15, TimeUnit.SECONDS);
		if (result == null) throw new AssertionError("no result");
		return result;
	}

	/**
	 * Returns the order as a HashMap on success or the error text on failure; callers cast to
	 * match. The server id "s7" and method 3 reappear as server_id and paymethod "3".
	 */
	private Object createOrder(String identifier, float price) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("server_id", "s7");
		plugin.createOrder(identifier, 3, price, params, new OrderCreator.Listener() {
			@Override
			public void onOrderCreated(HashMap order) {
				results.add(order);
			}

			@Override
			public void onFailed(String error) {
				results.add(error);
			}
		});
		return next();
	}

	private static int requests(String path) {
		int n = 0;
		// Requests are recorded from server threads, so the list is read under its lock. The
		// trailing space in the match keeps longer paths from counting.
		synchronized (StubServer.requests) {
			for (String request : StubServer.requests) if (request.startsWith("POST " + path + " ")) n++;
		}
		return n;
	}

	@After
	public void end() throws Exception {
		SdkState.end();
	}

	@Test
	public void createOrderMakesThePaymentOrderOfACatalogueProduct() throws Exception {
		startApp();
		// An unknown token makes the server refuse with a 401, which reaches the listener as error
		// text.
		SdkConfig.getInstance().put("access_token", "unknown");
		assertTrue(((String) createOrder("com.zaldelix.cats.fish60", 6f)).contains("401"));
		signIn();
		HashMap order = (HashMap) createOrder("com.zaldelix.cats.fish60", 6f);
		// The order's keys are flattened with dots, such as "order.id" and "result.payment".
		Map payment = (Map) order.get("result.payment");
		assertEquals(payment.get("id"), order.get("order.id"));
		assertEquals("6.0", order.get("order.price"));
		assertEquals("1001", payment.get("product_id"));
		assertEquals("s7", payment.get("server_id"));
		assertEquals("3", payment.get("paymethod"));
		// payConfig keeps the price with two decimals ("6.00"), while order.price is the float's
		// text ("6.0").
		assertEquals("6.00", ((Map) order.get("payConfig")).get("price"));
		assertEquals("product no found", createOrder("com.zaldelix.cats.none", 1f));
	}

	@Test
	public void anUnpaidOrderIsPolledOnEachTryThenStoredAndQueriedAgainLater() throws Exception {
		startApp();
		signIn();
		String orderId = (String) ((HashMap) createOrder("com.zaldelix.cats.fish300", 30f)).get("order.id");
		// Cleared so the count below holds only this poll's queries.
		StubServer.requests.clear();
		plugin.pollingOrder(orderId, callback);
		assertEquals(PluginResult.ResultCode.ERROR, ((PluginResult) next()).getStatus());
		// An unpaid order uses every entry of pollingSchedule, one query per entry, before
		// answering ERROR.
		assertEquals(plugin.pollingSchedule.length, requests("/s1/payments/order/order_query"));
		assertFalse(StubServer.requests.toString().contains(orderId));

		// At a later start the order is paid, and the stored order is queried again.
		startApp();
		plugin.loopingUpdateState(orderId, callback);
		assertEquals(PluginResult.ResultCode.OK, ((PluginResult) next()).getStatus());
		plugin.queryOrders(callback);
		PluginResult requeried = (PluginResult) next();
		assertEquals(PluginResult.ResultCode.OK, requeried.getStatus());
		// The collected results come as a JSON text in "result".
		JSONObject record = new JSONArray(new JSONObject(requeried.getMessage()).getString("result")).getJSONObject(0);
		assertEquals(orderId, record.getString("orderId"));
		assertEquals(1, record.getInt("success"));
		// The paid answer removes the order from storage, leaving an empty JSON array.
		assertEquals("[]", PollingScheme.getInstance(OrderPlugin.activity).getOrders().toString());
	}

	@Test
	public void storedOrdersAnswerOkWhenAnyWasPaidWhicheverAnswersLast() throws Exception {
		startApp();
		// The scheme is reached through OrderPlugin.activity, the static activity the start set.
		PollingScheme scheme = PollingScheme.getInstance(OrderPlugin.activity);
		scheme.addOrder("paid-1");
		scheme.addOrder("unpaid-2");
		// The same list goes to both callbacks, so they work from one set of pending order ids.
		ArrayList<String> orderIds = new ArrayList<String>(Arrays.asList("paid-1", "unpaid-2"));
		// The two answers as two request threads can hand them in: the unpaid order's last.
		new QueryResultCallback(plugin, new JSONObject().put("orderId", new JSONArray().put("paid-1")), orderIds, callback)
				.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK,
						"{\"code\":\"0\",\"msg\":\"ok\",\"result\":[{\"orderId\":\"paid-1\",\"success\":1}]}"));
		// Although unpaid-2 answers ERROR last, the caller gets OK with only paid-1's record.
		// paid-1 leaves storage while unpaid-2 stays.
		new QueryResultCallback(plugin, new JSONObject().put("orderId", new JSONArray().put("unpaid-2")), orderIds, callback)
				.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR,
						"{\"code\":\"404\",\"msg\":\"no paid order\",\"result\":[]}"));
		PluginResult answer = (PluginResult) next();
		assertEquals(PluginResult.ResultCode.OK, answer.getStatus());
		JSONArray records = new JSONArray(new JSONObject(answer.getMessage()).getString("result"));
		assertEquals(1, records.length());
		assertEquals("paid-1", records.getJSONObject(0).getString("orderId"));
		JSONArray stored = scheme.getOrders();
		assertEquals(1, stored.length());
		// Stored entries are objects holding the id under "order".
		assertEquals("unpaid-2", stored.getJSONObject(0).getString("order"));
	}

	@Test
	public void aQueryWithoutRecordsOrWithoutTheKeyStillAnswers() throws Exception {
		startApp();
		// An OK answer with no "result" key still answers the caller with OK.
		PollingScheme.getInstance(OrderPlugin.activity).addOrder("o-1");
		new QueryResultCallback(plugin, new JSONObject().put("orderId", new JSONArray().put("o-1")),
				new ArrayList<String>(Arrays.asList("o-1")), callback)
				.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, "{\"code\":\"0\",\"msg\":\"ok\"}"));
		assertEquals(PluginResult.ResultCode.OK, ((PluginResult) next()).getStatus());
		// Without the public key no request can be wrapped: the query and the update answer ERROR.
		PollingScheme scheme = PollingScheme.getInstance(new Activity() {
			@Override
			public AssetManager getAssets() {
				return null;
			}
		});
		// Both calls report the failure through the callback as ERROR rather than throwing.
		scheme.queryOrder(new JSONObject().put("orderId", new JSONArray().put("o-1")), callback);
		assertEquals(PluginResult.ResultCode.ERROR, ((PluginResult) next()).getStatus());
		scheme.updateOrder(new JSONObject().put("orderId", "o-1"), callback);
		assertEquals(PluginResult.ResultCode.ERROR, ((PluginResult) next()).getStatus());
	}

	@Test
	public void anUpdatedOrderIsPaidAtTheFirstPoll() throws Exception {
		startApp();
		signIn();
		String orderId = (String) ((HashMap) createOrder("com.zaldelix.cats.fish60", 6f)).get("order.id");
		StubServer.requests.clear();
		// Updating first makes the order paid, so the poll succeeds at its first query: exactly
		// one order_query is made.
		plugin.loopingUpdateState(orderId, callback);
		assertEquals(PluginResult.ResultCode.OK, ((PluginResult) next()).getStatus());
		plugin.pollingOrder(orderId, callback);
		PluginResult polled = (PluginResult) next();
		assertEquals(PluginResult.ResultCode.OK, polled.getStatus());
		assertEquals(orderId, new JSONObject(polled.getMessage()).getJSONArray("result").getJSONObject(0).getString("orderId"));
		assertEquals(1, requests("/s1/payments/order/order_query"));
	}

	@Test
	public void initLoadsTheCatalogueFromTheAsset() throws Exception {
		startApp();
		// With no server catalogue stored, init reads the asset. It gives fish300 a "30.00" price,
		// unowned, and names the prepaid product.
		OrderService.init();
		Item item = OrderService.instance.products.findItem("com.zaldelix.cats.fish300");
		assertEquals("30.00", ((Map) item.payConfig).get("price"));
		assertFalse(item.isOwned);
		assertEquals("Game prepaid", OrderService.instance.products.findItem("com.talvetro.online.charge.product.1409536810446").product.name);
	}

	@Test
	public void theServersCatalogueForThisGameVersionComesFirst() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A stored server catalogue is used only when the stored game version equals the current
		// one, so the current version is written with it.
		context.getSharedPreferences("ixlavik_p", Context.MODE_PRIVATE).edit()
				.putString("p_game_version", AppInfoUtils.getGameVersion(context))
				.putString("p_server_products", OrderServer.catalogue("{\"result\":[{\"product\":{\"id\":\"2001\","
						+ "\"name\":\"1000 Fish\",\"identifier\":\"com.zaldelix.cats.fish1000\",\"type\":1}}]}")).commit();
		// The preferences are written before the start, so init reads them.
		startApp();
		OrderService.init();
		assertEquals("2001", OrderService.instance.products.findItem("com.zaldelix.cats.fish1000").product.id);
		// fish60, present in the asset, is absent: the server catalogue replaces the asset's
		// rather than adding to it.
		assertNull(OrderService.instance.products.findItem("com.zaldelix.cats.fish60"));
	}
}
