/*
 * Restricts the frame to the given method id, at full price (factor 1), with the caller's extra
 * info and the create-first order point.
 */
package com.ixlavik.android;

import android.app.Activity;

/**
 * A purchase by the given payment method.
 */
class PurchaseProductWithMethodTask extends PurchaseTask {
    PurchaseProductWithMethodTask(Ixlavik.PurchaseCallback listener, String identifier, Activity activity, int methodId, String extraInfo) {
        super(listener, identifier, activity, methodId, 1f, extraInfo, Ixlavik.PAY_AFTER_CREATED, false);
    }
}
