/*
 * Relays Ixlavik callbacks for a price-based purchase to the game's listener. onOrderCreated
 * forwards each new order when the listener is a PayOrderListener. onPurchaseCompleted turns the
 * result code into a PayResult status. On success it passes the product id and a
 * PriceOrderMarsCreateOrderHandler to plugin.getPrice, and only then notifies the listener.
 */
package com.dorribex.charge;

import android.app.Activity;
import android.text.TextUtils;

import com.ixlavik.android.Ixlavik;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayOrderListener;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.s1.lib.utils.LogUtil;

/**
 * Maps purchase outcomes like SmsPurchaseHandler does. On success, though, it only starts the Mars
 * order report; no SMS payment report is submitted here.
 */
final class PriceOrderCallback implements Ixlavik.OrderCreatedCallback
{

    final ChargePlugin plugin;
	final PayResultListener payListener;
	final String productId;
	final Activity activity;
	
	PriceOrderCallback(ChargePlugin plugin, PayResultListener payListener, String productId, Activity activity) {
		this.plugin = plugin;
		this.payListener = payListener;
		this.productId = productId;
		this.activity = activity;
	}
    
	/**
	 * Left empty; this class reports only through onOrderCreated and onPurchaseCompleted.
	 */
	@Override
	public final void onPurchaseSucceeded(String identifier) {
	}

	@Override
	public final void onPurchaseFailed(String identifier, String errorMsg) {
	}
	
	@Override
    public final void onOrderCreated(Ixlavik.OrderCreatedCallback.OrderCreatedResult result) {
        try {
        	// Order creation is reported with status 0, message orderCreated and method type 1. If
        	// the listener is null or is only a PayResultListener, the cast or the call throws;
        	// that is caught and logged.
        	PayResult payResult = new PayResult(0, "orderCreated", result.identifier, result.methodId, 1, result.orderid, result.extra, result.orderCreatedTime);
            ((PayOrderListener) payListener).onCreateOrder(payResult);
            LogUtil.d(plugin.tag, "PayOrderListener");
        } catch (Exception e) {
        	LogUtil.d(plugin.tag, "PayResultListener");
        }
    }

	@Override
	public final void onPurchaseCompleted(final Ixlavik.PurchaseCallback2.PurchaseResult result) {
		int statusCode;
        // Code 1 maps to 0, code 3 to -2 and any other code to -1. A message equal to need login
        // in any case turns the last into 2000; for example, code 2 with Need Login gives 2000.
        if (result.code == 1)
        {
            statusCode = 0;
            plugin.getPrice(productId, new PriceOrderMarsCreateOrderHandler(this, result));
        }
        else if (result.code == 3)
        {
            statusCode = -2;
        }
        else
        {
        	statusCode = -1;
        	// a failure that asks for a login gets its own code
        	if (!TextUtils.isEmpty(result.message) && result.message.equalsIgnoreCase("need login"))
        		statusCode = 2000;
        }
        
        if (payListener != null) {
        	if (plugin.isResultHasOrderId(result.getClass(), "orderid"))
        		payListener.onPayNotify(new PayResult(statusCode, result.message, result.identifier, result.methodId, result.methodType, result.orderid));
        	else
        		payListener.onPayNotify(new PayResult(statusCode, result.message, result.identifier, result.methodId, result.methodType));
        }
	}
	
}
