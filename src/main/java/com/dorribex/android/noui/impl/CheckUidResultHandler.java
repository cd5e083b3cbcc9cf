/*
 * Handles the reply to a uid check for the given account. On an OK result it parses the message as
 * JSON, stores result.player_id in the plugin's gameUid and continues the login chain with
 * requestOpenId. Any other result code is forwarded unchanged to the plugin's resultHandler. A
 * body that fails to parse becomes an ERROR result carrying the server_error string.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class CheckUidResultHandler implements PluginResultCallback {

    final UserLoginPlugin plugin;

    final Account account;

    CheckUidResultHandler(UserLoginPlugin plugin, Account account) {
        this.plugin = plugin;
        this.account = account;
    }

    @Override
    public void onHandlePluginResult(PluginResult pluginResult) {
        if (PluginResult.ResultCode.OK == pluginResult.getCode()) {
            LogUtil.d("UserLoginPlugin", "onAccountRetrieveSucceeded checkUid result:" +
                    pluginResult.getMessage());
            try {
                JSONObject jsonPlayer = new JSONObject(pluginResult.getMessage());
                if (jsonPlayer != null) {
                    JSONObject jo = jsonPlayer.getJSONObject("result");
                    // gameUid must be set before requestOpenId, because OpenIdCallback later
                    // copies it into the gameUid extra. A missing "result" or "player_id" key
                    // throws JSONException and lands in the catch below.
                    plugin.gameUid = jo.getString("player_id");
                    LogUtil.d("UserLoginPlugin", "result data json:" + jo.toString() + " | GameUid:" + plugin.gameUid);
                    plugin.requestOpenId(account);
                } else {
                    plugin.resultHandler.onHandlePluginResult(
                            new PluginResult(PluginResult.ResultCode.ERROR, plugin.getString("server_error"))
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
                plugin.resultHandler.onHandlePluginResult(
                        new PluginResult(PluginResult.ResultCode.ERROR, plugin.getString("server_error"))
                );
            }
        }else{
            plugin.resultHandler.onHandlePluginResult(pluginResult);
        }
    }
}
