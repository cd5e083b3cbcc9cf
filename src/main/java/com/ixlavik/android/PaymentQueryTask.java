/*
 * Asks PaymentPlugin.findMethod for the method that matches an identifier, a method id and a type,
 * and reports it to a PaymentListener. On a match the listener gets a small JSON text with the
 * method's id quoted as a string and its type as a bare number; otherwise it gets the caller's
 * failure text. answer posts the call to the main handler, so the listener always runs there,
 * whatever thread ran the task.
 */
package com.ixlavik.android;

import com.ixlavik.android.frame.PaymentPlugin;

import java.util.Map;

/**
 * A question about the payment methods: the listener hears, on the UI thread, the method that the
 * frame would pick (JSON with method_id and method_type) or that there is none.
 */
class PaymentQueryTask implements Runnable {
    final Ixlavik.PaymentListener listener;
    final String identifier;
    final int methodId;
    final int methodType;
    final String failure;

    PaymentQueryTask(Ixlavik.PaymentListener listener, String identifier, int methodId, int methodType, String failure) {
        this.listener = listener;
        this.identifier = identifier;
        this.methodId = methodId;
        this.methodType = methodType;
        this.failure = failure;
    }

    @Override
    public void run() {
        Map<String, Object> method = PaymentPlugin.getInstance().findMethod(identifier, methodId, methodType);
        // For method_id 3 and method_type 2 the text is {"method_id":"3","method_type":2}.
        answer(method != null, method == null ? failure : "{\"method_id\":\"" + PaymentPlugin.methodId(method)
                + "\",\"method_type\":" + PaymentPlugin.methodType(method) + "}");
    }

    final void answer(final boolean success, final String text) {
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess(text);
                } else {
                    listener.onFail(text);
                }
            }
        });
    }
}
