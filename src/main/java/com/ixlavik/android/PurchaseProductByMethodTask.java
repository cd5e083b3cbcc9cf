/*
 * Passes the callback, method, amount, description, extra info and server id on to ChargeTask,
 * with null as the second argument.
 */
package com.ixlavik.android;

/**
 * An online charge of the given amount by the given payment method.
 */
class PurchaseProductByMethodTask extends ChargeTask {
    PurchaseProductByMethodTask(Ixlavik.ChargeCallback callback, String extraInfo, String serverId, int methodId, float price,
            String desc) {
        super(callback, null, methodId, price, desc, extraInfo, serverId);
    }
}
