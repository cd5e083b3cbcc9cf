/*
 * Receives the price lookup for a completed SMS purchase and, if it succeeded, calls CreateOrder
 * on com.is.mars.marsInterface by reflection, passing the activity, method id, price and channel
 * id. The owning SmsPurchaseHandler supplies the activity and log tag. A failed lookup is only
 * logged.
 */
package com.dorribex.charge;

import android.content.Context;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

final class MarsCreateOrderHandler implements PluginResultCallback {
	final SmsPurchaseHandler owner;
	/**
	 * Purchase result whose methodId goes into both the log line and the CreateOrder call.
	 */
	final Ixlavik.PurchaseCallback2.PurchaseResult result;
	
	MarsCreateOrderHandler(SmsPurchaseHandler owner, Ixlavik.PurchaseCallback2.PurchaseResult result) {
		this.owner = owner;
		this.result = result;
	}
	
	@Override
	public final void onHandlePluginResult(PluginResult pluginResult) {
		if (PluginResult.ResultCode.OK == pluginResult.getStatus()) {
			LogUtil.d(owner.plugin.tag,
					new StringBuilder().append("MARS methodId:")
							.append(result.methodId).append(",price:")
							.append(pluginResult.getData()).append(",ChannelId:")
							.append(SdkConfig.getInstance().getChannelId()).toString());
			// reports the order to the Mars SDK through reflection, if it is present
			try {
				Class<?> marsClass = Class.forName("com.is.mars.marsInterface");
				Method createOrderMethod = marsClass.getMethod("CreateOrder", new Class[] {
								Context.class,
								Integer.TYPE,
								Float.TYPE,
								String.class,
								String.class
							});
				// Stays null when CreateOrder is static; otherwise a new instance is made, which
				// needs an accessible no-argument constructor.
				Object instance = null;
				if (!Modifier.isStatic(createOrderMethod.getModifiers()))
					instance = marsClass.newInstance();
				// The price fills the float parameter, so getData must hold a value that unboxes
				// to float. Any reflection failure, including a missing class, is caught and
				// printed.
				createOrderMethod.invoke(instance, new Object[] {
						owner.activity, 
						Integer.valueOf(result.methodId), 
						pluginResult.getData(),
						null,
						SdkConfig.getInstance().getChannelId()
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.e(owner.plugin.tag, "mars 获取金额失败：" + pluginResult.getMessage());
		}
	}
}
