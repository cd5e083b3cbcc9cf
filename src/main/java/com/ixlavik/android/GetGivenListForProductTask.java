/*
 * Reads the givens string from PaymentPlugin on the running thread, then posts the success
 * callback to the main handler. There is no failure path, so whatever getGivensList returns, null
 * included, reaches onSucceeded.
 */
package com.ixlavik.android;

import com.ixlavik.android.frame.PaymentPlugin;

/**
 * Hands the givens of every product (JSON: identifier -> givens) to the callback on the UI thread.
 */
class GetGivenListForProductTask implements Runnable {
    final Ixlavik.IxlavikCallBack callback;

    GetGivenListForProductTask(Ixlavik.IxlavikCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final String givens = PaymentPlugin.getInstance().getGivensList();
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSucceeded(givens);
            }
        });
    }
}
