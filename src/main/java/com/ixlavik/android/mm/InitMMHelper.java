/*
 * Installs the com.secneo.mmb.Helper class by reflection, but only when the cached "pay_type"
 * config is "sms". If the class is missing, the stack trace is printed and nothing else happens.
 */
package com.ixlavik.android.mm;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ixlavik.lib.internal.IxlavikCache;

import java.lang.reflect.Method;

public class InitMMHelper {
	private static final String TAG = "InitMMHelper";

	
	/**
	 * payType may be null; "sms".equals then returns false and the helper is skipped.
	 */
	public static void mmhelper319(Context context){
		IxlavikCache cache = IxlavikCache.get(context);
		String payType = cache.getConfig("pay_type");
		Log.d(TAG,"pay_type is "+payType);
		// only Load MM Helper when it used
		if ("sms".equals(payType)) {
			try {
				Class mmhelper = Class.forName("com.secneo.mmb.Helper");
				initMMbyHelper(context,mmhelper);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	   private static void initMMbyHelper(Context context,Class mmhelper) {
	        Log.i(TAG,"MM Helper install ");
	        try {
	        	// getMethod finds only a public install method whose single parameter is declared
	        	// exactly as Application; if no such method exists, the exception is caught below
	        	// and logged.
	        	Method installMethod = mmhelper.getMethod("install", Application.class);
	        	// install is invoked statically with the context's Application; any failure is
	        	// logged.
	        	installMethod.invoke(mmhelper, (Application)context.getApplicationContext());
	            Log.i(TAG,"MM Helper install end  ");
	        } catch (Exception exception) {
	            Log.e(TAG, "MM Helper install fail");
	            exception.printStackTrace();
	        }
	    }
}
