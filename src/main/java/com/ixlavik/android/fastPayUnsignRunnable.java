/*
 * Passes the listener and the method id on to AgreementTask.
 */
package com.ixlavik.android;

/**
 * Ends the fast-pay agreement for the method.
 */
class fastPayUnsignRunnable extends AgreementTask {
    fastPayUnsignRunnable(Ixlavik.PaymentListener listener, int methodId) {
        super(listener, methodId);
    }
}
