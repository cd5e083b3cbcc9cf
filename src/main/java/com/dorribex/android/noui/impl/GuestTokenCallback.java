/*
 * Callback for the guest token request. Success continues the login with a GuestAccountCallback,
 * which receives this callback and so reaches the same plugin. Failure is logged and, when a
 * resultHandler is set, reported to it.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.data.CredentialStore;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.TokenTask;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.utils.LogUtil;

/**
 * After a token is obtained, stores it under defaultLoginName, applies it to the plugin and then
 * loads the guest account.
 */
final class GuestTokenCallback implements TokenTask.Callback {

    final UserLoginPlugin plugin;

    GuestTokenCallback(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onTokenReceived(final String accessToken, final String tokenSecret) {
        // Logs only that the credentials arrived, never their values.
        LogUtil.d("UserLoginPlugin",
                "onSuccess()->accessToken/tokenSecret received");

        // Credentials are written to CredentialStore before saveToken and before the guest account
        // request starts.
        CredentialStore.getInstance(plugin.context).saveCredentials(plugin.defaultLoginName, accessToken,
                tokenSecret);

        plugin.saveToken(accessToken, tokenSecret);

        // Failures in this step and in the token step both end as a bare ERROR on resultHandler.
        plugin.getGuestAccountInfo(new GuestAccountCallback(this), true, false);
    }

    @Override
    public void onTokenError(ServerError error) {
        LogUtil.d("UserLoginPlugin", "onFail()->error:" + error);
        // With no resultHandler set, the failure is logged and nothing else happens, so no caller
        // hears of it.
        if (plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(new PluginResult(
                    PluginResult.ResultCode.ERROR));
        }
    }
}
