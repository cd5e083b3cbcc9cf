/*
 * Interprets the reply to the verify_credentials request sent by VerifyCredentialsTask. A parsed
 * Account marks the plugin logged in, persists IsAuthorized as true, notifies the task's callback
 * and then calls onAccountRetrieveSucceeded. A null parse or a ServerError clears both flags. A
 * 401 with retryOnUnauthorized set starts a token task, whose TokenRetryCallback saves the new
 * token and requests the account again; other errors go to the callback.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;
import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.AuthHelper;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.LogUtil;

final class VerifyCredentialsCallback extends com.s1.lib.internal.ResponseCallback {

    final com.dorribex.android.noui.impl.VerifyCredentialsTask task;

    VerifyCredentialsCallback(com.dorribex.android.noui.impl.VerifyCredentialsTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object obj, int code) {
        onRequestSuccess((String)obj);
    }

    @Override
    public void onRequestError(BasicException exception) {
        Object req = RequestHelper.parseResponse(exception.getCode().intValue(), exception.getDesc(), null);
        // Only a ServerError is handled; any other parsed object leaves the flags unchanged and
        // the callback uncalled.
        if (req instanceof ServerError) {
            task.plugin.loggedIn = false;
            SdkConfig.getInstance().put("IsAuthorized", false);
            SdkConfig.getInstance().save();
            // For example, a 401 with retryOnUnauthorized true retries. A 401 with it false
            // reports an error whose detail is replaced by server_error. A 500 reports the parsed
            // error as it is.
            if (exception.getCode().intValue() == 401 && task.retryOnUnauthorized) {
                // Fetch a fresh token, then retry the request
                com.s1.lib.internal.TokenTask retrieveTokenTask = AuthHelper
                        .createTokenTask(task.plugin.context, 4);
                retrieveTokenTask.setCallback(new TokenRetryCallback(this));
                retrieveTokenTask.start();
            } else {
                if (task.callback != null) {
                    LogUtil.d("CasualGsonCallBack", "getAccountInfo servererror");
                    ServerError serverError = (ServerError) req;
                    if (exception.getCode().intValue() == 401) {
                        serverError.err_detail = this.task.plugin.getString("server_error");
                    }
                    task.callback.onError(serverError);
                }
            }
        }
    }

    @Override
    public void onRequestSuccess(String response) {
        Object req = RequestHelper.parseResponse(200, response, Account.class);
        if (req != null) {//返回的是对象
            task.plugin.loggedIn = true;
            SdkConfig.getInstance().put("IsAuthorized", true);
            SdkConfig.getInstance().save();
            Account account = (Account) req;
            if (task.callback != null) {
                // The callback hears of success before onAccountRetrieveSucceeded runs, and
                // onAccountRetrieveSucceeded still runs when there is no callback.
                task.callback.onSuccess(account);
            }
            task.plugin.onAccountRetrieveSucceeded(account);
        } else {
            LogUtil.d("CasualGsonCallBack", "getAccountInfo object is null");
            task.plugin.loggedIn = false;
            SdkConfig.getInstance().put("IsAuthorized", false);
            SdkConfig.getInstance().save();
            LogUtil.e("CasualGsonCallBack", "返回verify_credentials为空");
            if (task.callback != null) {
                ServerError error = new ServerError();
                error.err_detail = task.plugin.getString("server_error");
                task.callback.onError(error);
            }
        }
    }
}
