/*
 * Fixes method id -1 so the frame may pick any method, at full price (factor 1); the caller
 * chooses the order point.
 */
package com.ixlavik.android;

import android.app.Activity;

/**
 * A purchase by any payment method that suits the product.
 */
class PurchaseProductAnyMethodTask extends PurchaseTask {
    PurchaseProductAnyMethodTask(Ixlavik.PurchaseCallback listener, String identifier, Activity activity, String extraInfo, int point) {
        super(listener, identifier, activity, -1, 1f, extraInfo, point, false);
    }
}
