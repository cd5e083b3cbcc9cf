/*
 * Builds the form for a payment-creation request and posts it to "payments/create", asking for a
 * Payment object back through the given callback. The static createPayment does all the work;
 * getInstance only offers a lazily made shared instance.
 */
package com.dorribex.order;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestManager;
import com.s1.lib.internal.SdkConfig;

import java.util.HashMap;

public class PaymentManager {	
	public static final int PAY_TYPE_CHARGE = 8;
	public static final int PAY_TYPE_PRODUCT  = 2;
	
	/**
	 * volatile lets the double-checked getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile PaymentManager instance = null;
	
	public static PaymentManager getInstance() {
		if(instance == null){
			synchronized (PaymentManager.class) {
				if(instance == null){
					instance = new PaymentManager();
				}
			}
		}
		return instance;
	}
	private PaymentManager() {
		super();
	}

	public static void createPayment(int methodId,int payType,float price,HashMap<String, Object> params,boolean sdkType,RequestCallback callBack){
		HashMap<String, Object> httpBody = new HashMap<String, Object>();
		httpBody.put("type", "2");
		// The price goes in as String.valueOf(float), so 6f becomes "6.0", and it is sent as both
		// recharge and price.
		httpBody.put("recharge", String.valueOf(price));
		httpBody.put("quantity", 1);
		httpBody.put("channel_id", SdkConfig.getInstance().getChannelId());
		httpBody.put("paymethod", String.valueOf(methodId));
		httpBody.put("price", String.valueOf(price));
		httpBody.put("auth_game_type", SdkConfig.getInstance().getProperty("game_type"));
		httpBody.put("cli_ver", SdkConfig.getInstance().getProperty("sdk_version"));
		httpBody.put("paymentstate", "1"); 
		// Copied last, so caller entries replace any default of the same name, such as their own
		// "type".
		httpBody.putAll(params);
		RequestManager.makeRequest("POST", "payments/create", httpBody, 1052929, Payment.class, callBack);
	}
}
