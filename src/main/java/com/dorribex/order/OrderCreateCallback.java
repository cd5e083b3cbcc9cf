/*
 * Turns the server's answer to an order creation into a call on the creator's listener. On success
 * the payment result is copied into the caller's order map; on failure only the error text is
 * passed on.
 */
package com.dorribex.order;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

final class OrderCreateCallback implements RequestCallback {
	final CreateOrderTask owner;
	final HashMap orderData;
	final Item item;
	
	OrderCreateCallback(CreateOrderTask owner,HashMap orderData,Item item){
		this.owner = owner;
		this.orderData = orderData;
		this.item = item;
	}

	@Override
	public final void onSuccess(Object object) {
		LogUtil.i(OrderCreator.TAG, "createOrder object = "+object);
		// Expects a Payment; any other success object throws ClassCastException here.
		Payment payment = (Payment) object;
		Map paymentResult = payment.getResultMap();
		orderData.put("order.id", paymentResult.get("id"));
		orderData.put("result.payment", paymentResult);
		orderData.put("order.price", paymentResult.get("price"));
		orderData.put("payConfig", item.payConfig);
		// The listener receives the same map the caller supplied, now changed in place under the
		// four keys above.
		owner.creator.listener.onOrderCreated(orderData);
	}

	@Override
	public final void onFail(ServerError serverError) {
		LogUtil.i(OrderCreator.TAG, "createOrder object = "+serverError.toString());
		owner.creator.listener.onFailed(serverError.toString());
	}

}
