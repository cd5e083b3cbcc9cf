/*
 * Passes -1 as the method id and the given price to ChargeTask, whose run does the lookup, the
 * order request and the reporting.
 */
package com.ixlavik.android;

/**
 * An online purchase of the product at the given price.
 */
class ChargeProductTask extends ChargeTask {
    ChargeProductTask(Ixlavik.ChargeCallback callback, String extraInfo, String serverId, String identifier, float price,
            String desc, int point) {
        super(callback, identifier, -1, price, desc, extraInfo, serverId);
    }
}
