/*
 * Relays a request outcome to the given handler without touching plugin state: success becomes a
 * bare OK result, and failure an ERROR result carrying the full error text.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

final class PluginLoginCallback implements RequestCallback {

    final UserLoginPlugin plugin;
    final PluginResultCallback handler;

    PluginLoginCallback(UserLoginPlugin plugin, PluginResultCallback handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    /**
     * @see RequestCallback#onSuccess(Object)
     */
    @Override
    public final void onSuccess(Object obj) {
        PluginResult result = new PluginResult(PluginResult.ResultCode.OK);
        // The reply object is dropped; the handler learns only that the call succeeded.
        handler.onHandlePluginResult(result);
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
