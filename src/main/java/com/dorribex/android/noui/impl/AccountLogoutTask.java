/*
 * Logs the current player out on the server and, when that succeeds, wipes the locally stored
 * login state. It builds a POST carrying the player id to a host chosen by
 * ServerConfig.environment, parses the reply, and reports OK or ERROR to the optional handler.
 * Because request.execute returns the Response directly, run() blocks the thread it runs on until
 * the reply arrives.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.config.ServerConfig;
import com.s1.lib.http.Request;
import com.s1.lib.http.Response;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ResponseParser;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import java.util.HashMap;

final class AccountLogoutTask implements Runnable {

    final UserLoginPlugin plugin;
    final PluginResultCallback handler;

    AccountLogoutTask(UserLoginPlugin plugin, PluginResultCallback handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public final void run() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id is read from the plugin's helper when run() executes, so the task logs out
        // whichever user is current at that moment, not the one current when the task was created.
        params.put("playerId", plugin.userHelper.getUserId());
        String url;
        // Environment 1 uses HTTPS, 2 the test host, and every other value the local host: each host is a setting.
        if (ServerConfig.environment == 1) {
            url = SdkConfig.getInstance().getConfigValue("logout_url") + "oauth/unauthenticate";
        } else if (ServerConfig.environment == 2) {
            url = SdkConfig.getInstance().getConfigValue("logout_ts_url") + "oauth/unauthenticate";
        } else {
            url = SdkConfig.getInstance().getConfigValue("logout_local_url") + "oauth/unauthenticate";
        }

        LogUtil.d("UserLoginPlugin", "ledouNoUiAccountLogout url:" + url + ",userid:" + plugin.userHelper.getUserId());
        RequestHelper.Builder builder = new RequestHelper.Builder();
        builder.setMethod("POST");
        builder.setFlags(257);
        builder.setTimeout(15 * 1000L);
        builder.setUrl(url);
        builder.setParams(params);

        Request request = builder.build();

        Response response = request.execute(RequestHelper.getClient());
        ResponseParser parser = new ResponseParser(response);
        Object obj = parser.parse(null);

        LogUtil.d("UserLoginPlugin", "logout respon:" + obj.toString());
        // Only a ServerError counts as failure; any other parsed object is treated as a successful
        // logout, and local state is then cleared.
        if (obj instanceof ServerError) {
            ServerError error = (ServerError) obj;
            if (handler != null) {
                handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error.toString()));
            }
        } else { // 注销账号成功
            // 移除历史记录
            plugin.userHelper.saveLoginRecord("", "");
            // The stored records are blanked and then cleared. After that, the SdkConfig token,
            // authorization flag and user fields are emptied before one commit, so later reads
            // find no old session.
            plugin.userHelper.saveAccountRecord("", "", "", "");
            plugin.userHelper.clearRecords();
            // clear sdkconfig
            SdkConfig config = SdkConfig.getInstance();
            config.put("access_token", "");
            config.put("token_secret", "");
            config.put("is_token_ready", Boolean.valueOf(false));
            config.put("Userid", "");
            config.put("Username", "");
            LogUtil.d("UserLoginPlugin", "phone:" + plugin.userHelper.getPhone());
            config.commit();

            if (handler != null) {
                // The success message is the parsed response's text.
                handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, obj.toString()));
            }
        }
    }
}
