/*
 * Reacts to the token service. A received token pair is first saved on the plugin and then account
 * info is fetched, with LoginAccountCallback handling that outcome. A token error marks the plugin
 * logged out, persists IsAuthorized as false and reports ERROR.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.SdkConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.TokenService;
import com.s1.lib.plugin.PluginResult;

final class LoginTokenCallback implements TokenService.TokenCallback {

    final UserLoginPlugin plugin;

    LoginTokenCallback(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * @see TokenService.TokenCallback#onTokenReceived(String, String)
     */
    @Override
    public final void onTokenReceived(String token, String secret) {
        // save token key and token secret
        plugin.saveToken(token, secret);
        plugin.getAccountInfo(new LoginAccountCallback(this), true, true);
    }

    /**
     * @see TokenService.TokenCallback#onTokenError(ServerError)
     */
    @Override
    public final void onTokenError(ServerError error) {
        plugin.loggedIn = false;
        SdkConfig.getInstance().put("IsAuthorized", Boolean.valueOf(false));
        SdkConfig.getInstance().commit();
        // resultHandler is called without a check, so it must be set before a token error can
        // arrive.
        plugin.resultHandler.onHandlePluginResult(
                new PluginResult(PluginResult.ResultCode.ERROR, error.toString()));
    }
}
