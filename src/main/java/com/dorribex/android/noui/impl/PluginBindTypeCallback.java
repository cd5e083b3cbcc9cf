/*
 * Reports a bind-type update to a handler. On success, it copies the bind_type value from the
 * request parameters onto the cached player, so the local account mirrors what was sent.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.HashMap;

final class PluginBindTypeCallback implements RequestCallback {

    final UserLoginPlugin plugin;
    final PluginResultCallback handler;
    final HashMap params;

    PluginBindTypeCallback(UserLoginPlugin plugin, PluginResultCallback handler, HashMap params) {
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
        // The value comes from the parameters sent, not from the reply. The handler has already
        // received OK before this assignment, and a missing key stores null.
        plugin.account.player.bind_type = (String) params.get("bind_type");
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
