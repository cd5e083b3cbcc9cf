/*
 * Keeps a persistent list of order ids still to be polled and sends encrypted order query and
 * update requests. Pending orders are stored in SharedPreferences as one JSON array string, and
 * each entry holds the id and an attempt count. addOrder, incrementTimes and removeOrder each read
 * that array, rebuild it and write it back while holding this instance's write lock. queryOrder
 * and updateOrder encrypt the request JSON with a public key read from the app's assets, then post
 * it through RequestManager's executor with the caller's callback wrapped.
 */
package com.dorribex.order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.s1.lib.config.SdkSettings;
import com.s1.lib.internal.RequestManager;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import java.io.InputStream;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PollingScheme {
	private final String shareName = "polling_order_share";
	/**
	 * Under this key the list is stored as text such as [{"order":"A1","times":0}].
	 */
	private final String editorKey = "polling_order_share_editor";
	protected final String ORDER_KEY = "order";
	protected final String TIMES_KEY = "times";
	/**
	 * Guards the read-rebuild-write of the stored list. The writers call getOrders while holding
	 * the write lock; this works because a ReentrantReadWriteLock writer may also take the read
	 * lock.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	private static PollingScheme instance;
	private final static String LOG_TAG = "PollingScheme";

    private Activity activity;
	/**
	 * Opened lazily by whichever method needs it first.
	 */
	private SharedPreferences preferences;

    private PollingScheme(Activity context) {
        Log.d(LOG_TAG, "PollingScheme" + context);
        this.activity = context;
    }

	/**
	 * Returns the shared instance, made again when the given activity is another.
	 */
	public static synchronized PollingScheme getInstance(Activity activity) {
		// Compared by identity. A new instance starts with a fresh lock and no cached preferences,
		// while the stored list itself remains in SharedPreferences.
		if (instance == null || instance.activity != activity) {
			instance = new PollingScheme(activity);
		}
		return instance;
	}

	/**
	 * Appends the id with a count of 0. No duplicate check is made, so adding the same id twice
	 * stores two entries.
	 */
	protected final void addOrder(String order) {
		try {
			lock.writeLock().lock();
			JSONArray orders = getOrders();
			if (orders == null) {
				orders = new JSONArray();
			}
			try {
				JSONObject object = new JSONObject();
				object.put(ORDER_KEY, order);
				object.put(TIMES_KEY, 0);
				orders.put(object);
				Log.d(LOG_TAG, "set order:" + order);
			} catch (Exception e) {
				LogUtil.ew(LOG_TAG, e);
			}
			if (this.preferences == null) {
				this.preferences = this.activity
						.getSharedPreferences(shareName, Context.MODE_PRIVATE);
			}
			// commit writes synchronously, before the write lock is released in finally.
			this.preferences.edit().putString(editorKey, orders.toString())
					.commit();
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Returns the stored array, or null when nothing is stored or the text does not parse.
	 */
	protected final JSONArray getOrders() {
		JSONArray orders = null;
		try {
			lock.readLock().lock();
			if (this.preferences == null) {
				this.preferences = this.activity.getSharedPreferences(
						shareName, Context.MODE_PRIVATE);
			}
			String arrayJson = this.preferences.getString(editorKey, null);
			if (arrayJson != null) {
				try {
					orders = new JSONArray(arrayJson);
					Log.d(LOG_TAG, "get order:" + arrayJson);
				} catch (Exception e) {
					LogUtil.ew(LOG_TAG, e);
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return orders;
	}

	/**
	 * Increments the attempt count of every stored order and drops orders that reached 3 attempts.
	 */
	protected final void incrementTimes() {
		try {
			lock.writeLock().lock();
			JSONArray orders = getOrders();
			if (orders == null || orders.length() == 0) {
				LogUtil.e(LOG_TAG, "locate has not order when update");
			}
			JSONArray warpOrders = new JSONArray();
			try {
				for (int i = 0; i < orders.length(); i++) {
					JSONObject orderObject = orders.optJSONObject(i);
					String order = orderObject.optString(ORDER_KEY);
					int times = orderObject.optInt(TIMES_KEY);
					times = times + 1;
					orderObject.put(TIMES_KEY, times);
					// An entry at times 2 becomes 3 and is dropped, so an order added with 0
					// survives two calls and is gone after the third.
					if (times < 3) {
						warpOrders.put(orderObject);
					}
				}
			} catch (Exception e) {
				LogUtil.ew(LOG_TAG, e);
			}

			if (preferences == null) {
				this.preferences = this.activity.getSharedPreferences(shareName, Context.MODE_PRIVATE);
			}
			this.preferences.edit().putString(editorKey, warpOrders.toString()).commit();
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Drops every entry whose id equals the given one, so duplicates all go, and writes the
	 * remaining entries back in their old order.
	 */
	protected final synchronized void removeOrder(String order) {
		try {
			lock.writeLock().lock();
			JSONArray orders = getOrders();
			if (orders == null || orders.length() == 0) {
				LogUtil.e(LOG_TAG, "locate has not order when delete");
			}
			JSONArray warpOrders = new JSONArray();
			try {
				for (int i = 0; i < orders.length(); i++) {
					JSONObject orderObject = orders.optJSONObject(i);
					String _order = orderObject.optString(ORDER_KEY);
					int times = orderObject.optInt(TIMES_KEY);
					if (!order.equals(_order)) {
						warpOrders.put(orderObject);
					}
				}
			} catch (Exception e) {
				LogUtil.ew(LOG_TAG, e);
			}
			if (preferences == null) {
				this.preferences = this.activity.getSharedPreferences(
						shareName, Context.MODE_PRIVATE);
			}
			this.preferences.edit()
					.putString(editorKey, warpOrders.toString()).commit();
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * @return  read the public key
	 */
	final String readPublicKey() {
		String publicKey = null;
		// Reads the whole asset in 1024-byte chunks; any failure is logged and yields null.
		try (InputStream is = this.activity.getAssets().open("ids_publickey")) {
			StringBuffer buffer = new StringBuffer();
			byte[] _b = new byte[1024];
			int i;
			while ((i = is.read(_b)) != -1) {
				buffer.append(new String(_b, 0, i));
			}
			LogUtil.d(LOG_TAG, buffer.toString());
			publicKey = buffer.toString();
		} catch (Exception e) {
			LogUtil.ew(LOG_TAG, e);
		}
		return publicKey;
	}

	public final void queryOrder(JSONObject jsonObject,
			PluginResultCallback callback) {
		String query_url = null;
		String content = null;
		String warpContent = null;
		// SERVER_MODE 1 selects the order_url config entry and any other value the sandbox entry;
		// both get /order/order_query appended.
		if (SdkSettings.SERVER_MODE == 1) {
			query_url = SdkConfig.getInstance().get("order_url") + "/order/order_query";
		} else {
			query_url = SdkConfig.getInstance().get("order_sandbox_url") + "/order/order_query";
		}
		try {
			String publicKey = readPublicKey();
			content = jsonObject.toString();
			warpContent = OrderCrypto.encrypt(content, publicKey);
			LogUtil.d(LOG_TAG, jsonObject.toString());
			LogUtil.d(LOG_TAG, warpContent);
		} catch (Exception e) {
			LogUtil.ew(LOG_TAG, e);
			// If reading the key or encrypting fails, the caller gets an ERROR result with the
			// exception text and no request is sent.
			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, e.toString()));
			return;
		}
		// The caller's callback is wrapped in a QueryCallback before the encrypted bytes are
		// posted.
		post(query_url, warpContent.getBytes(), new QueryCallback(this, callback));
	}

	public final void updateOrder(JSONObject jsonObject,
			PluginResultCallback callback) {
		String url = null;
		String content = null;
		String warpContent = null;
		if (SdkSettings.SERVER_MODE == 1) {
			url = SdkConfig.getInstance().get("order_url") + "/order/order_update";
		} else {
			url = SdkConfig.getInstance().get("order_sandbox_url") + "/order/order_update";
		}
		try {
			String publicKey = readPublicKey();
			content = jsonObject.toString();
			warpContent = OrderCrypto.encrypt(content, publicKey);
			LogUtil.d(LOG_TAG, warpContent);
		} catch (Exception e) {
			LogUtil.ew(LOG_TAG, e);
			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, e.toString()));
			return;
		}
		// Same encrypt-then-post path as queryOrder, against /order/order_update with an
		// UpdateCallback wrapper.
		post(url, warpContent.getBytes(), new UpdateCallback(this, callback));
	}

    private void post(final String url, final byte[] body, final PluginResultCallback callback) {
        // Runs an OrderPostTask holding the URL, body and callback on RequestManager's shared
        // executor.
        RequestManager.getExecutor().execute(new OrderPostTask(this, url, body, callback));
    }
}
