/*
 * Reports a phone-binding request's outcome to a handler. On success, it stores the mobile number
 * from the request parameters on the cached player.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.HashMap;

final class PluginPhoneCallback implements RequestCallback {

    final UserLoginPlugin plugin;
    final PluginResultCallback handler;
    final HashMap params;

    PluginPhoneCallback(UserLoginPlugin plugin, PluginResultCallback handler, HashMap params) {
        this.plugin = plugin;
        this.handler = handler;
        this.params = params;
    }

    /**
     * @see RequestCallback#onSuccess(Object)
     */
    @Override
    public final void onSuccess(Object obj) {
        PluginResult result = new PluginResult(PluginResult.ResultCode.OK);
        handler.onHandlePluginResult(result);
        // The number comes from the sent mobile parameter, not from the reply, and is set after
        // the handler has received OK; a missing key stores null.
        plugin.account.player.phone = (String) params.get("mobile");
    }

    /**
     * @see RequestCallback#onFail(ServerError)
     */
    @Override
    public final void onFail(ServerError error) {
        PluginResult result = new PluginResult(PluginResult.ResultCode.ERROR, error.toString());
        handler.onHandlePluginResult(result);
    }
}
