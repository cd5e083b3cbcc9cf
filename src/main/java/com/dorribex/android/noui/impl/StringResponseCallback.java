/*
 * Adapts a RequestCallback to a plugin result. A String reply becomes OK with that text, a reply
 * of any other type becomes a bare ERROR, and a server failure becomes ERROR carrying only
 * err_detail.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

final class StringResponseCallback implements RequestCallback {

    final UserLoginPlugin plugin;
    final PluginResultCallback handler;

    StringResponseCallback(UserLoginPlugin plugin, PluginResultCallback handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Object result) {
        // A null reply is not an instance of String, so it is reported as a bare ERROR.
        if (result instanceof String) {
            handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, (String) result));
        } else {
            LogUtil.e("UserLoginPlugin", "返回数据有误");
            handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR));
        }
    }

    @Override
    public final void onFail(ServerError error) {
        LogUtil.e("UserLoginPlugin", "返回数据有误" + error.toString());
        handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error.err_detail));
    }
}
