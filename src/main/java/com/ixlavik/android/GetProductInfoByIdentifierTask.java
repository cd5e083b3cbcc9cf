/*
 * Looks up the item on the running thread, copies its product fields into a new Ixlavik.Product,
 * and posts the outcome to the main handler. An unknown identifier reports the fixed text "product
 * no found" through onGetProductInfoFail.
 */
package com.ixlavik.android;

import com.ixlavik.android.frame.PaymentPlugin;
import com.dorribex.order.Item;

/**
 * Hands the product's details to the listener on the UI thread.
 */
class GetProductInfoByIdentifierTask implements Runnable {
    final Ixlavik.ProductListener listener;
    final String identifier;

    GetProductInfoByIdentifierTask(Ixlavik.ProductListener listener, String identifier) {
        this.listener = listener;
        this.identifier = identifier;
    }

    @Override
    public void run() {
        Item item = PaymentPlugin.getInstance().findItemByIdentifier(identifier);
        // Product is an inner class of Ixlavik, so an instance needs an enclosing Ixlavik object;
        // the empty anonymous subclass supplies one.
        final Ixlavik.Product product = item == null ? null : new Ixlavik() {
        }.new Product();
        // Copies field by field, so the listener gets a separate object rather than the plugin's
        // product.
        if (product != null) {
            product.id = item.product.id;
            product.identifier = item.product.identifier;
            product.name = item.product.name;
            product.description = item.product.description;
            product.icon = item.product.icon;
            product.type = item.product.type;
            product.price = item.product.price;
        }
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (product == null) {
                    listener.onGetProductInfoFail("product no found");
                } else {
                    listener.onGetProductInfoSuccessed(product);
                }
            }
        });
    }
}
