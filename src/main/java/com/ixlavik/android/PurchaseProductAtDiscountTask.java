/*
 * Passes discount, which scales the price of the order the server creates, with no extra info and
 * the create-first order point.
 */
package com.ixlavik.android;

import android.app.Activity;

/**
 * A purchase by the given payment method at a discount.
 */
class PurchaseProductAtDiscountTask extends PurchaseTask {
    PurchaseProductAtDiscountTask(Ixlavik.PurchaseCallback listener, String identifier, Activity activity, int methodId, float discount) {
        super(listener, identifier, activity, methodId, discount, null, Ixlavik.PAY_AFTER_CREATED, false);
    }
}
