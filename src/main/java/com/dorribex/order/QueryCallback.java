/*
 * Wraps a caller's callback for order queries and forwards every result to it unchanged, whatever
 * its status.
 */
package com.dorribex.order;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

final class QueryCallback implements PluginResultCallback {
    final PollingScheme scheme;
    final PluginResultCallback callback;

    QueryCallback(PollingScheme scheme, PluginResultCallback callback) {
        this.scheme = scheme;
        this.callback = callback;
    }

    @Override
    public final void onHandlePluginResult(PluginResult result) {
        result.getStatus();
        callback.onHandlePluginResult(result);
    }
}
