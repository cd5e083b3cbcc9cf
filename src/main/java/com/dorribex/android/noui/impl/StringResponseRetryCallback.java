/*
 * Maps a request outcome onto a plugin result for the handler, using the same rules as
 * StringResponseCallback. String replies give OK with the text, other reply types give a bare
 * ERROR, and failures give ERROR with err_detail only.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

final class StringResponseRetryCallback implements RequestCallback {

    final UserLoginPlugin plugin;
    final PluginResultCallback handler;

    StringResponseRetryCallback(UserLoginPlugin plugin, PluginResultCallback handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Object result) {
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
        // The log line carries the whole error text, but only err_detail reaches the handler.
        handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error.err_detail));
    }
}
