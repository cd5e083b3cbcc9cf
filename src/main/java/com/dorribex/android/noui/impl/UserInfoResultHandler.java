/*
 * Converts a session result into a UserInfo for the owning request. When the result is OK and its
 * data is a ResultExtras, six fields are copied into a new UserInfo, which is stored as
 * owner.result and passed to owner.handler. Any non-OK result stores and sends an ERROR with a
 * fixed message.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.single.pack.entity.UserInfo;
import com.s1.data.json.ResultExtras;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

final class UserInfoResultHandler implements PluginResultCallback {

    final UserInfoRequest owner;

    /**
     * Constructs a new instance.
     */
    UserInfoResultHandler(UserInfoRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onHandlePluginResult(PluginResult result) {
        LogUtil.i("UserChannelLogin", "requestUserInfo onSuccess:" + result.getData());
        if (PluginResult.ResultCode.OK == result.getResultCode()) {
            Object sessionObj = result.getData();
            // An OK result with other data, or with none, sets nothing and calls no handler.
            if (sessionObj instanceof ResultExtras) {
                final ResultExtras extras = (ResultExtras) sessionObj;
                UserInfo userInfoResult = new UserInfo();
                userInfoResult.openId = extras.get("open_id").asString();
                userInfoResult.sessionId = extras.get("session_id").asString();
                userInfoResult.userId = extras.get("userID").asString();
                userInfoResult.gameId = extras.get("game_id").asString();
                userInfoResult.userName = extras.get("username").asString();
                userInfoResult.loginStatus = extras.get("loginStatus").asInt();
                // owner.result is set before the handler runs, so the handler can also read the
                // result from the owner.
                owner.result = new PluginResult(PluginResult.ResultCode.OK, userInfoResult);
                owner.handler.onHandlePluginResult(owner.result);
            }
        } else {
            owner.result = new PluginResult(PluginResult.ResultCode.ERROR, "get userInfo failed");
            owner.handler.onHandlePluginResult(owner.result);
        }
    }
}
