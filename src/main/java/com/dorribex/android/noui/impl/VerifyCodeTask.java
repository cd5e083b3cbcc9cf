/*
 * Fetches a verification picture with a GET keyed by the device's nudid, from a host chosen by
 * ServerConfig.environment. The parsed reply goes to the optional handler as its data rather than
 * as text: a ServerError object under ERROR, and anything else under OK.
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

final class VerifyCodeTask implements Runnable {

    final UserLoginPlugin plugin;
    final PluginResultCallback handler;

    VerifyCodeTask(UserLoginPlugin plugin, PluginResultCallback handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public final void run() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("verifyid", SdkConfig.getInstance().getNudid());
        String url;
        // Environments 3 and 4 use the local host; every other value uses the public host: each host is a setting.
        if (ServerConfig.environment == 3 || ServerConfig.environment == 4) {
            url = SdkConfig.getInstance().getConfigValue("verify_code_local_url") + "getpic";
        } else {
            url = SdkConfig.getInstance().getConfigValue("verify_code_url") + "getpic";
        }

        LogUtil.d("UserLoginPlugin", "getVerifyCode url:" + url);
        RequestHelper.Builder builder = new RequestHelper.Builder();
        builder.setMethod("GET");
        builder.setFlags(16 * 1024 * 1024);
        builder.setTimeout(15 * 1000L);
        builder.setUrl(url);
        builder.setParams(params);

        Request request = builder.build();

        // execute returns the Response directly, so run() blocks the thread it runs on until the
        // reply arrives.
        Response response = request.execute(RequestHelper.getClient());
        ResponseParser parser = new ResponseParser(response);
        // This calls the no-argument parse, while the logout task calls parse(null).
        Object obj = parser.parse();

        if (obj instanceof ServerError) {
            ServerError error = (ServerError) obj;
            if (handler != null) {
                // The ServerError object itself, not its text, is the result data, so a handler
                // reads it through getData.
                handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error));
            }
        } else {
            if (handler != null) {
                handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, obj));
            }
        }
    }
}
