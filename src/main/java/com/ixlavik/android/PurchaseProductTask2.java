package com.ixlavik.android;

import android.app.Activity;

/**
 * A purchase by any payment method that suits the product.
 */
class PurchaseProductTask2 extends PurchaseTask {
    PurchaseProductTask2(Ixlavik.PurchaseCallback listener, String identifier, Activity activity, String extraInfo, int point) {
        super(listener, identifier, activity, -1, 1f, extraInfo, point, false);
    }
}
