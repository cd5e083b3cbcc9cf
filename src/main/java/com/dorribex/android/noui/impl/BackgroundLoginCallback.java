/*
 * Handles a login attempted in the background. Success marks the plugin logged in, persists
 * IsAuthorized as true and unregisters the network receiver. Failure persists false, counts the
 * attempt and asks the plugin to retry unless the server says not to. Both paths close the loading
 * bar.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class BackgroundLoginCallback implements UserLoginPlugin.LoginCallback {

    final UserLoginPlugin plugin;

    /**
     * Constructs a new instance.
     */
    BackgroundLoginCallback(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSuccess(Account account) {
        // close loading bar
        plugin.closeLoadingBar();
        LogUtil.i("UserLoginPlugin", "account retrieved, unregister the network receiver.");
        plugin.unregisterNetworkReceiver();
        plugin.loggedIn = true;
        SdkConfig.getInstance().put("IsAuthorized", Boolean.valueOf(true));
        SdkConfig.getInstance().commit();
    }

    @Override
    public void onError(ServerError error) {
        plugin.loggedIn = false;
        SdkConfig.getInstance().put("IsAuthorized", Boolean.valueOf(false));
        SdkConfig.getInstance().commit();
        plugin.closeLoadingBar();
        // pendingCount grows by one per failure and is not reset in this class; here it feeds only
        // the log line below.
        plugin.pendingCount++;
        LogUtil.w("UserLoginPlugin", "background login failed " + plugin.pendingCount + " times");

        try {
            // err_detail must be a JSON object. For example, {"result":{"code":1}} stops, while
            // {"result":{"code":2}} or {"result":"x"} retries. Non-JSON text or a result object
            // without an int code throws JSONException, which skips the retry and sends the error
            // to the result handler.
            JSONObject obj = new JSONObject(error.err_detail);
            if (obj.has("result")) {
                Object result = obj.get("result");
                if (result instanceof JSONObject && ((JSONObject) result).getInt("code") == 1) {
                    // code 为 1 时不再继续尝试后台登陆
                    return;
                }
            }

            plugin.retryBgLogin();
        } catch (JSONException e) {
            e.printStackTrace();
            if (plugin.resultHandler != null) {
                PluginResult result = new PluginResult(PluginResult.ResultCode.ERROR, error.toString());
                plugin.resultHandler.onHandlePluginResult(result);
            }
        }
    }
}
