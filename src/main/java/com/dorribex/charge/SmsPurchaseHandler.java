/*
 * Relays Ixlavik callbacks for an SMS purchase of one product to the game's PayResultListener.
 * onPurchaseCompleted turns the result code into a PayResult status. On success it calls
 * plugin.submitSMS, then plugin.getPrice with a MarsCreateOrderHandler that reads this object's
 * plugin tag and activity. onOrderCreated passes new orders on only when the listener is a
 * PayOrderListener.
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
 * Maps an Ixlavik purchase outcome to a PayResult for the game's listener. On success it also starts
 * the SMS payment report and the Mars order report.
 */
final class SmsPurchaseHandler implements Ixlavik.OrderCreatedCallback {

	final ChargePlugin plugin;
	/**
	 * Also read by MarsCreateOrderHandler as the Context for CreateOrder.
	 */
	final Activity activity;
	final String productId;
	final PayResultListener payListener;
    
	SmsPurchaseHandler(ChargePlugin plugin, Activity activity, String productId, PayResultListener payListener) {
		this.plugin = plugin;
		this.activity = activity;
		this.productId = productId;
		this.payListener = payListener;
	}
	
    @Override
    public final void onPurchaseSucceeded(String identifier) {
    }

    @Override
    public final void onPurchaseFailed(String identifier, String errorMsg) {
    }
    
    @Override
    public final void onPurchaseCompleted(final Ixlavik.PurchaseCallback2.PurchaseResult result) {
        int statusCode;
        if (result.code == 1) {

            statusCode = 0;
            
            // Both reports start before the listener hears of the success, and both use
            // result.methodId.
            plugin.submitSMS(activity, productId, result.methodId);
            plugin.getPrice(productId, new MarsCreateOrderHandler(this, result));
            
        } else if (result.code == 3) {
            statusCode = -2;
        } else {
        	statusCode = -1;
        	// a failure that asks for a login gets its own code
        	if (!TextUtils.isEmpty(result.message) && result.message.equalsIgnoreCase("need login"))
        		statusCode = 2000;
        }
        if (payListener != null) { 
        	// When this returns true for the result's class and the name orderid, result.orderid
        	// is added as a sixth PayResult argument; otherwise the five-argument form is used.
        	// With a null listener no one is notified, but the reports above still start.
        	if (plugin.isResultHasOrderId(result.getClass(), "orderid"))
        		payListener.onPayNotify(new PayResult(statusCode, result.message, result.identifier, result.methodId, result.methodType, result.orderid));
        	else
        		payListener.onPayNotify(new PayResult(statusCode, result.message, result.identifier, result.methodId, result.methodType));
        }
    }
    
	@Override
    public final void onOrderCreated(Ixlavik.OrderCreatedCallback.OrderCreatedResult result) {
        try {
	        PayResult payResult = new PayResult(0, "orderCreated", result.identifier, result.methodId, 1, result.orderid, result.extra, result.orderCreatedTime);
	        ((PayOrderListener) payListener).onCreateOrder(payResult);
	        LogUtil.d(plugin.tag, "PayOrderListener");
        } catch (Exception e) {
        	LogUtil.d(plugin.tag, "PayResultListener");
        }
	}

}
