/*
 * Passes PaymentQueryTask the identifier, method id -1, type 0, and the JSON text
 * {"error_code":"404","error_msg":"payment not found"} as its failure text.
 */
package com.ixlavik.android;

/**
 * The payment method that a purchase of the product (of any product when none is named) would use.
 */
class GetPredictPaymentTask extends PaymentQueryTask {
    GetPredictPaymentTask(Ixlavik.PaymentListener listener) {
        this(listener, null);
    }

    GetPredictPaymentTask(Ixlavik.PaymentListener listener, String identifier) {
        super(listener, identifier, -1, 0, "{\"error_code\":\"404\",\"error_msg\":\"payment not found\"}");
    }
}
