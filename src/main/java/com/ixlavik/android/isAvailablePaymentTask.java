/*
 * Passes no identifier, type 0 and a message naming the method, e.g. "payment 5 not available", to
 * PaymentQueryTask.
 */
package com.ixlavik.android;

import android.content.Context;

/**
 * Whether the payment method can be used here.
 */
class isAvailablePaymentTask extends PaymentQueryTask {
    isAvailablePaymentTask(Context context, Ixlavik.PaymentListener listener, int methodId) {
        super(listener, null, methodId, 0, "payment " + methodId + " not available");
    }
}
