/*
 * Handles the reply to the account-binding OAuth request. A successful body is parsed for a new
 * token pair, which goes to the plugin with a third argument of 0. Any failure, whether from the
 * server or from parsing, reaches the plugin's result handler as an ERROR result.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.utils.LogUtil;

import org.json.JSONObject;

final class BindAccountCallback implements RequestCallback {

    final SocialLoginResultHandler owner;

    BindAccountCallback(SocialLoginResultHandler owner) {
        this.owner = owner;
    }

    /**
     * @see RequestCallback#onSuccess(Object)
     */
    @Override
    public final void onSuccess(Object object) {
        LogUtil.d("UserLoginPlugin", "绑定成功：" + object.toString());
        try {
            // Expects {"result":{"token_key":...,"token_secret":...}}. If a field is missing or
            // the body is not JSON, the failure goes to the caller as onFail does.
            JSONObject jsonObject = new JSONObject(object.toString());
            JSONObject result = jsonObject.getJSONObject("result");
            String token_key = result.getString("token_key");
            String token_secret = result.getString("token_secret");
            // The token pair is passed on only after both fields parse, so a partial result never
            // reaches the plugin.
            owner.plugin.onModulePluginSuccessAction(token_key, token_secret, 0);
        } catch (Exception e) {
            e.printStackTrace();
            if (owner.plugin.resultHandler != null) {
                owner.plugin.resultHandler.onHandlePluginResult(
                        new PluginResult(PluginResult.ResultCode.ERROR, e.toString()));
            }
        }
    }

    /**
     * @see RequestCallback#onFail(ServerError)
     */
    @Override
    public final void onFail(ServerError error) {
        //账号绑定失败
        LogUtil.d("UserLoginPlugin", "绑定失败：" + error.toString());
        // The full error text is sent here, not only err_detail.
        if (owner.plugin.resultHandler != null) {
            owner.plugin.resultHandler.onHandlePluginResult(
                    new PluginResult(PluginResult.ResultCode.ERROR, error.toString()));
        }
    }
}
