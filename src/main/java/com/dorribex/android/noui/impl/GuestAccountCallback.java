package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.utils.LogUtil;

/**
 * Receives the guest account requested by GuestTokenCallback. On success it hands the account to
 * setTrackEvent with false, and on failure it reports a bare ERROR to resultHandler when one is
 * set.
 */
final class GuestAccountCallback implements UserLoginPlugin.LoginCallback {

    final GuestTokenCallback parent;

    GuestAccountCallback(GuestTokenCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(ServerError error) {
        LogUtil.d("UserLoginPlugin", "onFail()->error:" + error);
        if (parent.plugin.resultHandler != null) {
            parent.plugin.resultHandler.onHandlePluginResult(new PluginResult(
                    PluginResult.ResultCode.ERROR));
        }
    }

    @Override
    public void onSuccess(Account account) {
        LogUtil.d("UserLoginPlugin", "account.player.id="
                + account.player.id);
        parent.plugin.setTrackEvent(account, false);
    }
}
