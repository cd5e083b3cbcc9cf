/*
 * Holds the listener for one order creation; OrderPlugin.createOrder makes a new one per call, and
 * CreateOrderTask reports failures through it.
 */
package com.dorribex.order;

import java.util.HashMap;

/** Hands the outcome of a payment order's creation to its listener. */
public class OrderCreator {
	static final String TAG = "OrderCreator";
	final Listener listener;

	public interface Listener {
		/** Gets order.id, order.price, result.payment (the server's order) and payConfig (the item's). */
		void onOrderCreated(HashMap order);

		void onFailed(String error);
	}

	OrderCreator(Listener listener) {
		this.listener = listener;
	}
}
