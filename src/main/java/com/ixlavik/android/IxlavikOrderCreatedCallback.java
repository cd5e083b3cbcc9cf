/*
 * Receives the outcome of an order request: subclasses must handle the created order, and may
 * override the failure hook to hear errors.
 */
package com.ixlavik.android;

/**
 * Gets the order that OrderManager.requestOrder created. A failed request is reported through
 * onFailed, which does nothing unless the caller overrides it.
 */
public abstract class IxlavikOrderCreatedCallback {
    public abstract void onOrderCreated(CreatedOrderInfo result);

    public void onFailed(String error) {
    }
}
