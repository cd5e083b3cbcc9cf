/*
 * Implements a phone-bill payment plugin on top of the HFSWPay SDK. isEnabled reports whether the
 * SDK class can be loaded. pay checks and converts the caller's parameters, registers a broadcast
 * receiver for "SMS_SEND_ACTION" and passes a request map to HFSWPay, whose results reach the
 * caller through HfswPayResultListener. unregisterSmsReceiver removes that receiver and reports a
 * send timeout if sendState and smsSent still hold their initial values. payId and methodId are
 * kept in fields so that this later report refers to the latest pay call.
 */
package com.ixlavik.android.hfb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ixlavik.lib.config.AppConfig;
import com.ixlavik.lib.plugin.PluginResult;
import com.ixlavik.lib.plugin.PluginResultHandler;
import com.ixlavik.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.ixlavik.lib.statistics.Count;
import com.ixlavik.lib.utils.LogUtil;
import com.ixlavik.lib.utils.OrderNumWorker;
import com.umpay.huafubao.HFSWPay;

import java.util.HashMap;
import java.util.Map;

public class HfswSmsPlugin extends AbstractPaymentPlugin {
    
    private static final String HFB_SMS_TAG = "HfbSmsPlugin";

    private static final int SMS_LIMIT = 100;
    
    String orderId;
    
    private BroadcastReceiver smsReceiver;
    
    String payId = "";
    String methodId = "";
    int sendState = 888;
    boolean smsSent =false;
        
    @Override
    public boolean isEnabled() {
        boolean success = false;
        try {
            // The class is only looked up, not initialized, so this check runs no SDK code; it
            // returns true only when the lookup does not throw an Exception.
            Class.forName("com.umpay.huafubao.HFSWPay",
                    false, // don't run static initializers
                    this.getClass().getClassLoader()); // use same
                                                        // classloader as
                                                        // current class
            success = true;
        } catch (Exception e) {
            // fall through
        }
        return success;
    }
    
    @Override
    public void pay(final HashMap<String, Object> paramMap, final PluginResultHandler pluginResultHandler) {
        
        // Each pay call overwrites these fields, so a later timeout report uses the ids of the
        // most recent payment.
        payId = (String) paramMap.get("id");
        methodId = (String) paramMap.get("methodid");
        Count.onActionReportEventOne(payId, Count.HFB_SMS_PAY_CLICK, methodId);
        
        Activity context = (Activity) paramMap.get("context");
        String merId = (String) paramMap.get("merId");
        String goodsId = (String) paramMap.get("goodsId");
        String order_id = (String) paramMap.get("order.id");
        String price = (String) paramMap.get("goodsPrice");
        // goodsPrice must be a numeric string; the value is converted to cents, e.g. "2.5" becomes
        // 250. Any other value leaves price empty, which is reported as not supported below.
        try {
            float priceF = Float.parseFloat(price);
            int cents = Math.round(priceF * 100);
            price = cents + "";// amount in cents
        } catch (RuntimeException e) {
            price = null;
        }
        
        String desc = (String) paramMap.get("desc");
        String name = (String) paramMap.get("name");
        
        // If merId, goodsId or the converted price is empty, no receiver is registered and no
        // request is sent; the handler, when non-null, gets ERROR with "not_supported".
        if (TextUtils.isEmpty(merId) || TextUtils.isEmpty(goodsId)|| TextUtils.isEmpty(price)) {
            if (pluginResultHandler != null) {
                // not support
                pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "not_supported"));
            }
        } else {
            // The receiver is registered before the SDK request is made, so it is already
            // listening when the request starts.
            this.registerSmsReceiver();
            // 订单号
            if (TextUtils.isEmpty(order_id)) {
                // If no "order.id" was supplied, an order number is made with
                // OrderNumWorker.maker(16); either way it is sent to the SDK as "merPriv".
                orderId = OrderNumWorker.maker(16);
            } else {
                orderId = order_id;
            }

            // The SDK request keys are filled from the caller's map; goodsName and goodsInf may be
            // null, since only merId, goodsId and price were checked.
            Map<String, String> mapInfo = new HashMap<String, String>();
            mapInfo.put("merId", merId);
            mapInfo.put("goodsId", goodsId);
            mapInfo.put("goodsName", name);
            mapInfo.put("amount", price);
            mapInfo.put("merPriv",orderId);
            mapInfo.put("goodsInf", desc);

            if (AppConfig.debug) {
                LogUtil.i(HFB_SMS_TAG, "upload map info ==" + mapInfo.toString());
            }
            
            // Results go to HfswPayResultListener, which holds both this plugin and the caller's
            // handler.
            HFSWPay iPay = new HFSWPay(context, new HfswPayResultListener(this, pluginResultHandler));
            iPay.setRequest(mapInfo);
        }
    }
    
    private void registerSmsReceiver() {
        
        // An existing receiver instance is reused; unregisterSmsReceiver clears the field, so the
        // next registration creates a new one.
        if (smsReceiver == null) {
            smsReceiver = new SmsSendReceiver(this);
        }
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("SMS_SEND_ACTION");
        // Registration uses the application context, which is the same context
        // unregisterSmsReceiver unregisters from.
        this.getApplicationContext().registerReceiver(smsReceiver, filter);
    }
	
     /**
      * Exceptions from unregistering, for example when the receiver is not currently registered,
      * are swallowed so that the field is still cleared and the timeout check still runs.
      */
     final void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            try {
            	getApplicationContext().unregisterReceiver(smsReceiver);
            } catch (Exception e) { }
            smsReceiver = null;
        }
        // 888 and false are the initial values of sendState and smsSent; the timeout event is
        // reported only when neither has changed since this instance was created.
        if (888 == sendState && !smsSent) {
            Count.onActionReportEventOne(payId, Count.HFB_SMS_PAY_SEND_MESSAGE_TIMEOUT, methodId);
        }
    }

    @Override
    protected void onInitialize(Context mApp) {
        // Initialization does nothing but log.
        LogUtil.d(HFB_SMS_TAG, "onInitialize");
        
    }

}
