/*
 * Second step of token login: once the account is fetched, the plugin records a track event for it
 * with the flag false. A fetch error goes straight to the plugin's result handler as an ERROR
 * result.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;

final class LoginAccountCallback implements UserLoginPlugin.LoginCallback {

    final LoginTokenCallback owner;

    LoginAccountCallback(LoginTokenCallback owner) {
        this.owner = owner;
    }

    /**
     * @see UserLoginPlugin.LoginCallback#onSuccess(Account)
     */
    @Override
    public final void onSuccess(Account account) {
        owner.plugin.setTrackEvent(account, false);
    }

    /**
     * @see UserLoginPlugin.LoginCallback#onError(ServerError)
     */
    @Override
    public final void onError(ServerError error) {
        owner.plugin.resultHandler.onHandlePluginResult(
                new PluginResult(PluginResult.ResultCode.ERROR, error.toString()));
    }
}
