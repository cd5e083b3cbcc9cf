/*
 * Adds an order-creation callback to PayResultListener, so an implementer must also handle
 * onPayNotify.
 */
package com.ixlavik.single.pack.notifier;

import com.ixlavik.single.pack.entity.PayResult;

/** Told when an order is created, beside the payment's own outcome. */
public interface PayOrderListener extends PayResultListener
{
	void onCreateOrder(PayResult result);
}
