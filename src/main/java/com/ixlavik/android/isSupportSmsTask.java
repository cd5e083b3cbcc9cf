/*
 * Passes the product identifier, method id -1, the SMS pay type and its failure text to
 * PaymentQueryTask.
 */
package com.ixlavik.android;

/**
 * Whether the product can be bought by SMS.
 */
class isSupportSmsTask extends PaymentQueryTask {
    isSupportSmsTask(Ixlavik.PaymentListener listener, String identifier) {
        super(listener, identifier, -1, Ixlavik.PurchaseCallback2.PurchaseResult.METHOD_TYPE_SMS_PAY, "sms not supported");
    }
}
