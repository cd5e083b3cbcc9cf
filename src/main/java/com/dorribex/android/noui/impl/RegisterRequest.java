/*
 * Builds and sends a registration POST to account/register, with the outcome reaching the given
 * callback through RegisterCallback. Type "3" registers by mobile number with a verify code; any
 * other or empty type registers by nickname. When RequestHelper.canSendRequest refuses, no request
 * is made and onFail receives a ServerError whose detail is the server_error string.
 */
package com.dorribex.android.noui.impl;

import android.text.TextUtils;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpRequest;
import com.s1.lib.internal.AuthHelper;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.AppUtils;

import java.util.HashMap;

final class RegisterRequest implements Runnable {

    final UserLoginPlugin plugin;

    final String type;
    final String loginName;
    final String verifyCode;
    final String password;
    final com.s1.lib.internal.RequestCallback callback;

    RegisterRequest(UserLoginPlugin plugin, String type, String loginName, String verifyCode, String password,
                    com.s1.lib.internal.RequestCallback callback) {
        this.plugin = plugin;
        this.type = type;
        this.loginName = loginName;
        this.verifyCode = verifyCode;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, String> params = new HashMap<>();
        // type is sent only when non-empty; a null or empty type omits the key but still falls
        // into the nickname branch below.
        if(!TextUtils.isEmpty(type)) {
            params.put("type",type);
        }
        //3：手机注册
        if(!TextUtils.isEmpty(type) && type.equals("3")){
            params.put("mobile",loginName);
            params.put("verify_code",verifyCode);
        } else {
            params.put("nickname", loginName);
        }
        params.put("password", password);
        params.put("channel_id", SdkConfig.getInstance().getChannelId());
        params.put("device_identifier", AppUtils.getDeviceIdentifier(plugin.context));
        params.put("nudid", SdkConfig.getInstance().getNudid());
        params.put("sign_version", "0");
        // plugin.verifyCode is a separate value from the verifyCode constructor argument. It is
        // sent under the key verifycode, without an underscore, and only when non-empty.
        if(plugin.verifyCode != null && !TextUtils.isEmpty(plugin.verifyCode)) {
            params.put("verifycode", plugin.verifyCode);
        }
        String urlString = RequestHelper.urls.getUrl("account/register", 4352);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("nudid", com.s1.lib.internal.SdkConfig.getInstance().getNudid());
        headers.put("udid", com.s1.lib.internal.SdkConfig.getInstance().getUdid());

        // When canSendRequest is false nothing is sent and callback gets a failure.
        if (com.s1.lib.internal.RequestHelper.canSendRequest()) {
            // The Authorization value is derived from the method and urlString, so both must match
            // what is actually sent.
            HttpManager.loadHttpRequest(
                    HttpRequest.convert(urlString, params)
                            .method(HttpRequest.Method.POST)
                            .addHeader("Authorization", AuthHelper.getAuthorization("POST", urlString)),
                    new RegisterCallback(this));
        } else {
            ServerError error = new ServerError();
            error.err_detail = plugin.getString("server_error");
            callback.onFail(error);
        }
    }
}
