/*
 * Single callback that receives a payment's PayResult.
 */
package com.ixlavik.single.pack.notifier;

import com.ixlavik.single.pack.entity.PayResult;

public interface PayResultListener
{
	void onPayNotify(PayResult result);
}
