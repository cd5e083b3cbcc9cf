/*
 * Receives the result of a social login. OK starts a GET OAuth request by passing the result
 * message to requestOauth, and BindAccountCallback turns that reply into a plugin token. CANCEL
 * and every other code are forwarded unchanged to the plugin's result handler when one is set.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import java.util.HashMap;

final class SocialLoginResultHandler implements PluginResultCallback {

    final UserLoginPlugin plugin;

    SocialLoginResultHandler(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * @param result 处理信息
     * @see PluginResultCallback#onHandlePluginResult(PluginResult)
     */
    @Override
    public final void onHandlePluginResult(PluginResult result) {
        // The message is logged for every code, and for OK it is also the second argument of
        // requestOauth.
        LogUtil.d("UserLoginPlugin", result.getMessage());
        if (PluginResult.ResultCode.OK == result.getResultCode()) {
            // 绑定账号
            plugin.requestOauth("GET", result.getMessage(), new HashMap(), new BindAccountCallback(this));
        } else if (PluginResult.ResultCode.CANCEL == result.getResultCode()) {
            LogUtil.d("UserLoginPlugin", "socialLogin mPluginResultHandler:" + plugin.resultHandler);
            if (plugin.resultHandler != null) { // 这里如果cancel掉之后，就得回调掉渠道那面
                plugin.resultHandler.onHandlePluginResult(result);
            }
        } else {
            LogUtil.d("UserLoginPlugin", "socialLogin mPluginResultHandler:" + plugin.resultHandler);
            if (plugin.resultHandler != null) {
                plugin.resultHandler.onHandlePluginResult(result);
            }
        }
    }
}
