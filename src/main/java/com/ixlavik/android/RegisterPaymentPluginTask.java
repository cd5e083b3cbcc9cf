/*
 * Creates an instance of the plug-in class with its no-argument constructor and registers it with
 * PaymentPlugin under its full class name, where plugin(name) looks first.
 */
package com.ixlavik.android;

import android.content.Context;

import com.ixlavik.android.frame.PaymentPlugin;
import com.ixlavik.lib.bean.PaymentMethod;
import com.ixlavik.lib.plugin.interfaces.DynamicPaymentPlugin;
import com.ixlavik.lib.utils.LogUtil;

/**
 * Creates the game's own payment plug-in; a product's payConfig names it by its class name.
 */
class RegisterPaymentPluginTask implements Runnable {
    final Context context;
    final Class<? extends DynamicPaymentPlugin> pluginClass;
    final PaymentMethod method;

    RegisterPaymentPluginTask(Context context, Class<? extends DynamicPaymentPlugin> pluginClass, PaymentMethod method) {
        this.context = context;
        this.pluginClass = pluginClass;
        this.method = method;
    }

    @Override
    public void run() {
        try {
            // newInstance needs an accessible no-argument constructor. If creating the instance
            // throws, the error is logged, nothing is registered and no caller hears of it.
            PaymentPlugin.register(pluginClass.newInstance());
        } catch (Exception e) {
            LogUtil.ew("RegisterPaymentPluginTask", e);
        }
    }
}
