/*
 * Sends one signed request and reports the outcome to a RequestCallback. A relative url is joined
 * to ServerConfig.baseUrl, and the request executes on the running thread. The parsed reply is a
 * failure if it is a ServerError and a success otherwise. On success, a nickname found under
 * result is saved to SdkConfig. Every callback call is skipped when the callback is null.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.config.ServerConfig;
import com.s1.lib.http.Request;
import com.s1.lib.http.Response;
import com.s1.lib.internal.OAuthUtil;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ResponseParser;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class OauthRequestTask implements Runnable {

    final UserLoginPlugin plugin;
    final String token;
    final String url;
    final HashMap params;
    final RequestCallback callback;

    OauthRequestTask(UserLoginPlugin plugin, String token, String url, HashMap params,
                     RequestCallback callback) {
        this.plugin = plugin;
        this.token = token;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        RequestHelper.Builder builder = new RequestHelper.Builder();
        // The token field serves both as the HTTP method given to the builder and as the first
        // argument of the Authorization header.
        builder.setMethod(token);
        String destination = null;
        // Any url starting with http, including https, is used as it is; for example, "user/bind"
        // becomes baseUrl + "user/bind".
        if (this.url.startsWith("http")) {
            destination = this.url;
        } else {
            destination = ServerConfig.baseUrl + this.url;
        }
        LogUtil.d("UserLoginPlugin", "requestOauth url:" + destination);
        builder.setUrl(destination);
        builder.setParams(params);
        builder.setTimeout(20000L);
        builder.addHeader("Authorization", OAuthUtil.buildAuthHeader(token, destination));
        builder.setFlags(16 * 1024 * 1024);
        Request request = builder.build();

        Response response = null;
        try {
            response = request.execute(RequestHelper.getClient());
        } catch (Exception e) {
            LogUtil.d("UserLoginPlugin", "request.makeRequest exception:" + e.getMessage());
            if (callback != null) {
                ServerError error = new ServerError();
                error.err_code = 603;
                error.err_detail = "request url Illegal";
                callback.onFail(error);
            }
        }
        if (response != null) {
            ResponseParser parser = new ResponseParser(response);
            Object obj = parser.parse(null);

            if (obj instanceof ServerError) {
                ServerError error = (ServerError) obj;
                if (callback != null) {
                    callback.onFail(error);
                }
            } else {
                if (callback != null) {
                    try {
                        JSONObject jObject = new JSONObject(obj.toString());
                        JSONObject result = jObject.getJSONObject("result");

                        String nick_name = result.getString("nickname");
                        SdkConfig.getInstance().put("nick_name", nick_name);
                        SdkConfig.getInstance().commit();
                    } catch (JSONException e) {
                        // A reply without result.nickname is still reported as success; only the
                        // stored nickname stays unchanged.
                        LogUtil.d("ApiPlugin", "====no nickname=====");
                    }
                    callback.onSuccess(obj);
                }
            }
        }
    }
}
