/*
 * Behaves exactly like a GetPredictPaymentTask with no product identifier.
 */
package com.ixlavik.android;

import android.content.Context;

/**
 * What the game needs to know before it pays: the payment method that a purchase would use.
 */
class GetPayPreInfoTask extends GetPredictPaymentTask {
    GetPayPreInfoTask(Context context, Ixlavik.PaymentListener listener) {
        super(listener);
    }
}
