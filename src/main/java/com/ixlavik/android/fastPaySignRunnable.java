/*
 * Passes only the listener and the method id on to AgreementTask.
 */
package com.ixlavik.android;

/**
 * Signs a fast-pay agreement for the method with the player's phone and account.
 */
class fastPaySignRunnable extends AgreementTask {
    fastPaySignRunnable(Ixlavik.PaymentListener listener, int methodId, String phone, String loginId) {
        super(listener, methodId);
    }
}
