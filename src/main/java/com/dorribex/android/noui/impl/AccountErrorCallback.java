/*
 * A login callback that forwards only failures: a successful account fetch does nothing here,
 * while an error reaches the plugin's result handler as an ERROR result carrying the server
 * error's detail text.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;

final class AccountErrorCallback implements UserLoginPlugin.LoginCallback {

    final UserLoginPlugin plugin;

    AccountErrorCallback(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * @see UserLoginPlugin.LoginCallback#onSuccess(Account)
     */
    @Override
    public final void onSuccess(Account account) {

    }

    /**
     * @see UserLoginPlugin.LoginCallback#onError(ServerError)
     */
    @Override
    public final void onError(ServerError error) {
        // With no result handler registered, the error is dropped without any log.
        if (plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(
                    new PluginResult(PluginResult.ResultCode.ERROR, error.err_detail));
        }
    }
}
