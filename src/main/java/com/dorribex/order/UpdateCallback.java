/*
 * Wraps a caller's callback for order updates and forwards every result to it unchanged, whatever
 * its status.
 */
package com.dorribex.order;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

final class UpdateCallback implements PluginResultCallback {
    final PollingScheme scheme;
    final PluginResultCallback callback;

    UpdateCallback(PollingScheme scheme, PluginResultCallback callback) {
        this.scheme = scheme;
        this.callback = callback;
    }

    @Override
    public final void onHandlePluginResult(PluginResult result) {
        result.getStatus();
        callback.onHandlePluginResult(result);
    }
}
