/*
 * Completes the 401 retry begun by VerifyCredentialsCallback. A new token is saved, then
 * getAccountInfo is called again with the original callback and init flag and false as its third
 * argument. A token error goes to the original callback when one exists.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.TokenTask;

final class TokenRetryCallback implements TokenTask.Callback {

    final VerifyCredentialsCallback parent;

    TokenRetryCallback(VerifyCredentialsCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onTokenReceived(String token, String tokenSecret) {
        parent.task.plugin.saveToken(token, tokenSecret);
        parent.task.plugin.getAccountInfo(parent.task.callback, parent.task.init, false);
    }

    @Override
    public void onTokenError(ServerError error) {
        if (parent.task.callback != null) {
            parent.task.callback.onError(error);
        }
    }
}
