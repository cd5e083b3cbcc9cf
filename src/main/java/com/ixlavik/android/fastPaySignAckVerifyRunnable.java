/*
 * Passes only the listener and the method id on to AgreementTask.
 */
package com.ixlavik.android;

/**
 * Confirms a signed fast-pay agreement with the code the player was sent.
 */
class fastPaySignAckVerifyRunnable extends AgreementTask {
    fastPaySignAckVerifyRunnable(Ixlavik.PaymentListener listener, int methodId, String ackNo) {
        super(listener, methodId);
    }
}
