/*
 * Lets the frame pick any method (-1) at full price, but sets thirdPayOnly so that only
 * third-party methods qualify.
 */
package com.ixlavik.android;

import android.app.Activity;

/**
 * A purchase by a third-party payment method only (no SMS).
 */
class PurchaseProductWithThirdPayTask extends PurchaseTask {
    PurchaseProductWithThirdPayTask(Ixlavik.PurchaseCallback listener, String identifier, Activity activity, String extraInfo) {
        super(listener, identifier, activity, -1, 1f, extraInfo, Ixlavik.PAY_AFTER_CREATED, true);
    }
}
