/*
 * Wraps com.dorribex.order for the frame. init asks OrderService for the product catalogue.
 * requestOrder asks PaymentManager.createPayment for an order, turns a success into a
 * CreatedOrderInfo for onOrderCreated, and turns a server error into text for onFailed. Both
 * callbacks run on whatever thread the request callback uses.
 */
package com.ixlavik.android.frame;

import com.dorribex.order.OrderService;
import com.dorribex.order.Payment;
import com.dorribex.order.PaymentManager;
import com.ixlavik.android.CreatedOrderInfo;
import com.ixlavik.android.IxlavikOrderCreatedCallback;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;
import java.util.Map;

/**
 * The frame's side of com.dorribex.order: its product catalogue, and its order creation at the
 * order server (payments/create).
 */
public class OrderManager {
    public static void init() {
        // The result is not kept here; the call only asks OrderService for its products.
        OrderService.products();
    }

    public static void requestOrder(final int methodId, int payType, float price, HashMap<String, Object> params,
            boolean sdkType, final IxlavikOrderCreatedCallback callback) {
        PaymentManager.createPayment(methodId, payType, price, params, sdkType, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                Map<String, Object> payment = ((Payment) object).getResultMap();
                CreatedOrderInfo info = new CreatedOrderInfo();
                // String.valueOf turns a missing id into the text "null" rather than a null
                // orderId.
                info.orderId = String.valueOf(payment.get("id"));
                info.fee = payment.get("price");
                // The method id is the one that was requested, not one read from the server's
                // answer.
                info.payMothodId = methodId;
                callback.onOrderCreated(info);
            }

            @Override
            public void onFail(ServerError error) {
                // A 401 becomes the text "need login"; any other error is passed on in its own
                // string form.
                callback.onFailed(error.err_code == 401 ? "need login" : error.toString());
            }
        });
    }
}
