/*
 * An AgreementTask for one listener and method id that adds nothing of its own.
 */
package com.ixlavik.android;

/**
 * Whether the player has signed a fast-pay agreement for the method.
 */
class isAlipayFastUserTask extends AgreementTask {
    isAlipayFastUserTask(Ixlavik.PaymentListener listener, int methodId) {
        super(listener, methodId);
    }
}
