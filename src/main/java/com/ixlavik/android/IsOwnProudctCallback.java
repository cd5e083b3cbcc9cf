/*
 * Forwards the payment frame's answer unchanged: the success text to the listener's onSuccess and
 * the error text to onFail. Both run on whatever thread the frame calls back on; nothing is posted
 * to the main handler.
 */
package com.ixlavik.android;

import com.ixlavik.lib.plugin.interfaces.PaymentFrameworkInterface;

/**
 * Hands the payment frame's answer to isOwnProudct to the game's listener.
 */
class IsOwnProudctCallback implements PaymentFrameworkInterface.OwnProductCallback {
    final Ixlavik.PaymentListener listener;

    IsOwnProudctCallback(Ixlavik.PaymentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String result) {
        listener.onSuccess(result);
    }

    @Override
    public void onFail(String error) {
        listener.onFail(error);
    }
}
