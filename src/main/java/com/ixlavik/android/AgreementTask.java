/*
 * Always fails: run ignores the method and answers unsuccessfully with failure. The parent
 * receives the JSON text built in the constructor, for example {"method_id":"3","error_msg":"no
 * agreement"} for method 3.
 */
package com.ixlavik.android;

/**
 * A fast-pay agreement with a third-party payment method. None of the payment plug-ins here
 * signs agreements, so the listener hears that the method has none.
 */
class AgreementTask extends PaymentQueryTask {
    AgreementTask(Ixlavik.PaymentListener listener, int methodId) {
        super(listener, null, methodId, Ixlavik.PurchaseCallback2.PurchaseResult.METHOD_TYPE_THIRD_PARTY_PAY,
                "{\"method_id\":\"" + methodId + "\",\"error_msg\":\"no agreement\"}");
    }

    @Override
    public void run() {
        answer(false, failure);
    }
}
