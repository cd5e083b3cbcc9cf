/*
 * Runs on a worker thread: it loads the catalogue if needed, looks the product up by identifier,
 * then asks PaymentManager to create a product payment whose answer goes to OrderCreateCallback.
 */
package com.dorribex.order;

import java.util.HashMap;

/** Creates the payment order for a catalogue product on the server (payments/create). */
final class CreateOrderTask implements Runnable {
	final OrderCreator creator;
	final String identifier;
	final int methodId;
	final float price;
	final HashMap<String, Object> params;

	CreateOrderTask(OrderCreator creator, String identifier, int methodId, float price, HashMap<String, Object> params) {
		this.creator = creator;
		this.identifier = identifier;
		this.methodId = methodId;
		this.price = price;
		this.params = params;
	}

	@Override
	public final void run() {
		OrderService.init();
		Item item = OrderService.instance.products.findItem(identifier);
		// An unknown identifier ends here with one onFailed call and no server request.
		if (item == null) {
			creator.listener.onFailed("product no found");
			return;
		}
		// Writes into the caller's own map, which createPayment then receives.
		params.put("product_id", item.product.id);
		PaymentManager.createPayment(methodId, PaymentManager.PAY_TYPE_PRODUCT, price, params, false,
				new OrderCreateCallback(this, new HashMap(), item));
	}
}
