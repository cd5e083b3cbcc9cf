/*
 * Sends a GET to account/verify_credentials with the SDK and game versions, channel, init flag and
 * device ids, with requestMax set to 3. The reply goes to VerifyCredentialsCallback. The task
 * keeps plugin, init, retryOnUnauthorized and callback, so the response callback and a later token
 * retry can reuse them.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpRequest;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.SdkConfig;

import java.util.HashMap;

final class VerifyCredentialsTask implements Runnable {

    final UserLoginPlugin plugin;

    final boolean init;

    final boolean retryOnUnauthorized;

    final UserLoginPlugin.LoginCallback callback;

    VerifyCredentialsTask(UserLoginPlugin plugin, boolean init, boolean retryOnUnauthorized,
                          UserLoginPlugin.LoginCallback callback) {
        this.plugin = plugin;
        this.init = init;
        this.retryOnUnauthorized = retryOnUnauthorized;
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sdk_version", "2.0");
        params.put("game_version",
                com.s1.lib.utils.AppUtils.getVersionName(plugin.context));
        params.put("channel_id", SdkConfig.getInstance().getChannelId());
        // init is sent as "1" or "0"; TokenRetryCallback passes the same init value back to
        // getAccountInfo on a retry.
        params.put("init", init ? "1" : "0");
        params.put("sign_version", "0");

        String urlString = RequestHelper.urls.getUrl("account/verify_credentials", 257);

        // nudid and udid travel here as query parameters, whereas the register request sends them
        // as headers.
        if (SdkConfig.getInstance() != null) {
            params.put("nudid", SdkConfig.getInstance().getNudid());
            params.put("udid", SdkConfig.getInstance().getUdid());
        }
        HttpManager.loadHttpRequest(
                HttpRequest.convert(urlString, params)
                        .requestMax(3)
                        .method(HttpRequest.Method.GET)
                        .addHeader("Authorization", RequestHelper.buildAuthorization(urlString, 257, "GET")),
                new VerifyCredentialsCallback(this));
    }
}
