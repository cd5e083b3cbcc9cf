/*
 * Base for online charges. The constructor fills the order map with extra info, server id and
 * product name. run, on whatever thread it is posted to, looks up the item, adds its product id
 * and asks OrderManager for an online order. Both outcomes go through finish, which posts to the
 * main handler so the game's callback runs on the UI thread. Subclasses add entries to the order
 * map in their constructors, before run reads it.
 */
package com.ixlavik.android;

import com.dorribex.order.PaymentManager;
import com.ixlavik.android.frame.OrderManager;
import com.ixlavik.android.frame.PaymentPlugin;
import com.dorribex.order.Item;

import java.util.HashMap;

/**
 * An online charge: the order server creates an online order for the product (the built-in charge
 * product when none is named) at the price given (the product's own when none), then the game
 * hears of the order and that the charge page has finished.
 */
abstract class ChargeTask implements Runnable {
    final Ixlavik.ChargeCallback callback;
    final String identifier;
    final int methodId;
    final float price;
    /**
     * Sent as the order's parameters. The key spelling "extral_info" must match the lookup in
     * finish.
     */
    final HashMap<String, Object> order = new HashMap<String, Object>();

    ChargeTask(Ixlavik.ChargeCallback callback, String identifier, int methodId, float price, String desc,
            String extraInfo, String serverId) {
        this.callback = callback;
        this.identifier = identifier;
        this.methodId = methodId;
        this.price = price;
        order.put("extral_info", extraInfo);
        order.put("server_id", serverId);
        order.put("product_name", desc);
    }

    @Override
    public void run() {
        // No identifier means the built-in charge product; an unknown identifier gives null.
        final Item item = identifier == null ? PaymentPlugin.getInstance().findChargeItem()
                : PaymentPlugin.getInstance().findItemByIdentifier(identifier);
        // A missing item still ends the page: the game gets onChargePageFinished without an order.
        if (item == null) {
            finish(null, null);
            return;
        }
        order.put("product_id", item.product.id);
        // A price of zero or less falls back to the product's price: with a 6.0 product, price 0
        // charges 6.0, while price 3.5 charges 3.5.
        OrderManager.requestOrder(methodId, PaymentManager.PAY_TYPE_CHARGE, price > 0 ? price : item.product.price, order, false,
                new IxlavikOrderCreatedCallback() {
                    @Override
                    public void onOrderCreated(CreatedOrderInfo result) {
                        // Reports the item's product identifier, not the identifier field, which
                        // is null for the charge product.
                        finish(result.orderId, item.product.identifier);
                    }

                    @Override
                    public void onFailed(String error) {
                        finish(null, null);
                    }
                });
    }

    /**
     * A null orderId means failure, so only onChargePageFinished is sent. Otherwise onOrderCreated
     * comes first, then onChargePageFinished, inside one posted runnable, so their order is fixed.
     */
    private void finish(final String orderId, final String productIdentifier) {
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (orderId != null) {
                    callback.onOrderCreated(orderId, productIdentifier, (String) order.get("extral_info"));
                }
                callback.onChargePageFinished();
            }
        });
    }
}
