/*
 * Runs one purchase of a product. It looks the item up, has PaymentPlugin pick a method and builds
 * the pay params. It then either pays through the method's plug-in at once, or first asks
 * OrderManager for an order and pays once the order id is in the params. Every outcome the task
 * reports goes through finish, which posts the result to the listener on the UI thread. Subclasses
 * either fix the constructor arguments or replace run, and reuse finish.
 */
package com.ixlavik.android;

import android.app.Activity;

import com.ixlavik.android.frame.OrderManager;
import com.ixlavik.android.frame.PaymentPlugin;
import com.dorribex.order.Item;
import com.dorribex.order.PaymentManager;
import com.ixlavik.lib.plugin.PluginResult;
import com.ixlavik.lib.plugin.PluginResultHandler;
import com.ixlavik.lib.plugin.interfaces.AbstractPaymentPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Buys a product through the payment plug-in that the frame picks for it (methodId -1: any). With
 * PAY_AFTER_CREATED the order server creates the order first and the plug-in pays that order, unless the
 * plug-in creates its own.
 */
abstract class PurchaseTask implements Runnable {
    final Ixlavik.PurchaseCallback listener;
    final String identifier;
    final Activity activity;
    /**
     * -1 lets the frame pick any method; otherwise only methods with this id qualify.
     */
    final int methodId;
    /**
     * Factor on the price of the order the server creates, with 1 meaning full price; it is also
     * handed to preparePayParams.
     */
    final float discount;
    final String extraInfo;
    /**
     * Order point: only PAY_AFTER_CREATED can take the create-first route, and any other value
     * pays straight away.
     */
    final int point;
    /**
     * When true, the pick is limited to the third-party method type; when false, type 0 lets any
     * type through.
     */
    final boolean thirdPayOnly;

    PurchaseTask(Ixlavik.PurchaseCallback listener, String identifier, Activity activity, int methodId,
            float discount, String extraInfo, int point, boolean thirdPayOnly) {
        this.listener = listener;
        this.identifier = identifier;
        this.activity = activity;
        this.methodId = methodId;
        this.discount = discount;
        this.extraInfo = extraInfo;
        this.point = point;
        this.thirdPayOnly = thirdPayOnly;
    }

    @Override
    public void run() {
        final Item item = PaymentPlugin.getInstance().findItemByIdentifier(identifier);
        // pickMethod returns the first enabled, unfiltered method in payConfig order, or null.
        final Map<String, Object> method = item == null ? null : PaymentPlugin.getInstance().pickMethod(item, methodId,
                thirdPayOnly ? Ixlavik.PurchaseCallback2.PurchaseResult.METHOD_TYPE_THIRD_PARTY_PAY : 0);
        if (method == null) {
            // An unknown identifier and a product with no usable method both fail here, before any
            // pay params are built. Since the method is null, the result carries
            // METHOD_ID_INVALID.
            finish(item == null ? "product no found" : "no payment method", Ixlavik.PurchaseCallback2.PurchaseResult.CODE_FAILED, null, null);
            return;
        }
        final HashMap<String, Object> params = Ixlavik.preparePayParams(activity, item, PaymentPlugin.methodId(method), identifier, extraInfo, null, discount);
        params.put(KeyConstants.KEY_PAY_INFO_EXTRAINFO, extraInfo);
        // The method's own params are copied over the prepared ones, so its keys, such as
        // pluginName and method_id, win on a clash. "price" is then set from price(item) and is
        // not discounted.
        params.putAll(method);
        params.put("price", price(item));
        // A plug-in whose order point is past the frame's (WeChat pay's 4) creates its own order as it pays.
        if (point != Ixlavik.PAY_AFTER_CREATED || PaymentPlugin.getInstance().plugin((String) method.get("pluginName")).getCreateOrderPoint(null) > point) {
            // Pays without asking OrderManager for an order. This happens for any point other than
            // PAY_AFTER_CREATED, or when the plug-in's create-order point is greater than it.
            pay(item, method, params);
            return;
        }
        HashMap<String, Object> order = new HashMap<String, Object>();
        order.put("product_id", item.product.id);
        // The order request carries the product id and the extra info under the server's key
        // names, "product_id" and "extral_info".
        order.put("extral_info", extraInfo);
        // The amount is the price times the discount: a price of 6 with discount 0.5 asks for 3.
        // The false goes to createPayment as sdkType.
        OrderManager.requestOrder(PaymentPlugin.methodId(method), PaymentManager.PAY_TYPE_PRODUCT, price(item) * discount, order, false, new IxlavikOrderCreatedCallback() {
            @Override
            public void onOrderCreated(CreatedOrderInfo result) {
                // The order id goes into the shared params before paying, so the plug-in can pay
                // that order and pay can read the id back for the result.
                params.put(KeyConstants.KEY_PAY_INFO_ORDERID, result.orderId);
                // When set, the game's global order listener hears of each created order, with the
                // method id the request used and the current time in milliseconds.
                if (Ixlavik.mOrderCreatedCallback != null) {
                    Ixlavik.OrderCreatedCallback.OrderCreatedResult created = new Ixlavik.OrderCreatedCallback.OrderCreatedResult();
                    created.identifier = identifier;
                    created.orderid = result.orderId;
                    created.extra = extraInfo;
                    created.methodId = result.payMothodId;
                    created.orderCreatedTime = System.currentTimeMillis();
                    Ixlavik.mOrderCreatedCallback.onOrderCreated(created);
                }
                // The order answers on the request thread; the plug-in pays on the API thread, as the pay-first route does.
                Ixlavik.sApiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pay(item, method, params);
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                // A failed order request ends the purchase without paying; a 401 from the server
                // arrives here as "need login".
                finish(error, Ixlavik.PurchaseCallback2.PurchaseResult.CODE_FAILED, null, method);
            }
        });
    }

    /** What the product costs: its price (the charge page's amount for an online charge). */
    float price(Item item) {
        return item.product.price;
    }

    private void pay(final Item item, final Map<String, Object> method, final HashMap<String, Object> params) {
        // The plug-in is found again by pluginName; pickMethods already required it to be
        // non-null, enabled and not filtered.
        AbstractPaymentPlugin plugin = PaymentPlugin.getInstance().plugin((String) method.get("pluginName"));
        plugin.pay(params, new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult result) {
                // The order id is read when the plug-in answers, so the create-first route reports
                // the server's id.
                String orderId = (String) params.get(KeyConstants.KEY_PAY_INFO_ORDERID);
                if (result.getStatus() == PluginResult.Status.OK) {
                    // Success marks the item owned; setOwned ignores this for consumable and
                    // online-charge products.
                    PaymentPlugin.getInstance().setOwned(item, true);
                    finish(result.getMessage(), Ixlavik.PurchaseCallback2.PurchaseResult.CODE_SUCCESS, orderId, method);
                } else if (result.getStatus() != PluginResult.Status.CREATED_ORDER) {
                    // CANCEL maps to CODE_CANCELD, and every other status to CODE_FAILED.
                    finish(result.getMessage(), result.getStatus() == PluginResult.Status.CANCEL
                            ? Ixlavik.PurchaseCallback2.PurchaseResult.CODE_CANCELD : Ixlavik.PurchaseCallback2.PurchaseResult.CODE_FAILED, orderId, method);
                }
            }
        });
    }

    /** Hands the outcome to the listener on the UI thread. */
    final void finish(String message, int code, String orderId, Map<String, Object> method) {
        final Ixlavik.PurchaseCallback2.PurchaseResult result = new Ixlavik.PurchaseCallback2.PurchaseResult();
        result.identifier = identifier;
        result.orderid = orderId;
        result.code = code;
        result.message = message;
        // Without a method, the result has METHOD_ID_INVALID and type 0.
        result.methodId = method == null ? Ixlavik.PurchaseCallback2.PurchaseResult.METHOD_ID_INVALID : PaymentPlugin.methodId(method);
        result.methodType = method == null ? 0 : PaymentPlugin.methodType(method);
        // The result is built on the calling thread and only the listener call is posted.
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A PurchaseCallback2 gets the whole result, cancellations included. An older
                // callback gets only success with the order id, or failure with the order id and
                // the message, so a cancel reaches it as a failure.
                if (listener instanceof Ixlavik.PurchaseCallback2) {
                    ((Ixlavik.PurchaseCallback2) listener).onPurchaseCompleted(result);
                } else if (result.code == Ixlavik.PurchaseCallback2.PurchaseResult.CODE_SUCCESS) {
                    listener.onPurchaseSucceeded(result.orderid);
                } else {
                    listener.onPurchaseFailed(result.orderid, result.message);
                }
            }
        });
    }
}
