/*
 * Casts the params value under "identifier" to String and runs PurchaseSubscriptioQueryTask's
 * held-or-not check. A value that is not a String throws ClassCastException at construction.
 */
package com.ixlavik.android;

import android.app.Activity;

import java.util.HashMap;

/**
 * Queries the subscription to the product that params name under "identifier".
 */
class SubscriptionOnlineQueryTask extends PurchaseSubscriptioQueryTask {
    SubscriptionOnlineQueryTask(Ixlavik.PurchaseCallback listener, Activity activity, HashMap<String, Object> params) {
        super(listener, (String) params.get("identifier"), activity, Ixlavik.SUBSCRIPTION_AUTO);
    }
}
