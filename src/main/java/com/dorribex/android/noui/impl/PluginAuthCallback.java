/*
 * Reports an authentication request's outcome to a handler. On success, it also marks the cached
 * player as authenticated by setting is_auth to 1.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

final class PluginAuthCallback implements RequestCallback {

    final UserLoginPlugin plugin;
    final PluginResultCallback handler;

    PluginAuthCallback(UserLoginPlugin plugin, PluginResultCallback handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    /**
     * @see RequestCallback#onSuccess(Object)
     */
    @Override
    public final void onSuccess(Object obj) {
        PluginResult result = new PluginResult(PluginResult.ResultCode.OK);
        // The handler is notified before is_auth is set, so code running inside the handler still
        // sees the old value.
        handler.onHandlePluginResult(result);
        plugin.account.player.is_auth = 1;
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
