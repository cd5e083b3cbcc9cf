/*
 * Buys the subscription product at full price by any method id, with the create-first order point.
 * Any uiType other than SUBSCRIPTION_AUTO limits the pick to third-party methods.
 */
package com.ixlavik.android;

import android.app.Activity;

/**
 * Subscribes by buying the product: SUBSCRIPTION_AUTO lets the frame pick any payment method, the
 * Alipay and WeChat types only a third-party one.
 */
class PurchaseSubscriptionTask extends PurchaseTask {
    PurchaseSubscriptionTask(Ixlavik.PurchaseCallback listener, String identifier, Activity activity, int uiType) {
        super(listener, identifier, activity, -1, 1f, null, Ixlavik.PAY_AFTER_CREATED, uiType != Ixlavik.SUBSCRIPTION_AUTO);
    }
}
