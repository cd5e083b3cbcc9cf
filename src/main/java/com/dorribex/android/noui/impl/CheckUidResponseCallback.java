/*
 * Turns the HTTP outcome of a uid check into a plugin result for the task's handler. A body
 * received with any status code is parsed as if it were a 200 reply, and a transport exception is
 * parsed from its code and description. A ServerError from either becomes ERROR, and anything else
 * becomes OK with the parsed object's text. With no handler, the outcome is only logged.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;
import com.s1.lib.internal.HttpCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.utils.LogUtil;

final class CheckUidResponseCallback extends HttpCallback {

    final CheckUidTask request;

    CheckUidResponseCallback(CheckUidTask request) {
        this.request = request;
    }

    @Override
    public final void onResponse(Object body, int code) {
        // The body is cast to String, so a body of another type throws ClassCastException; the
        // status code argument is not used.
        handleResponse((String) body);
    }

    @Override
    public final void onException(BasicException exception) {
        ServerError error = null;
        Object obj = RequestHelper.parseResult(exception.getCode().intValue(), exception.getDesc(),
                null);
        if ((obj instanceof ServerError)) {
            error = (ServerError) obj;
        }
        // When the exception does not parse into a ServerError, a blank one is created so the
        // handler still receives an ERROR.
        if (error == null) {
            error = new ServerError();
        }
        if (request.handler != null) {
            request.handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "" + error.toString()));
        } else {
            LogUtil.e("CasualGsonCallBack", "checkUid handler is null");
        }
    }

    @Override
    public final void handleResponse(String msg) {
        Object obj = RequestHelper.parseResult(200, msg, null);
        if ((obj instanceof ServerError)) {
            ServerError it = (ServerError) obj;
            if (request.handler != null) {
                request.handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, it.toString()));
            } else {
                LogUtil.d("CasualGsonCallBack", "checkUid handler is null");
            }
        } else {
            if (request.handler != null) {
                request.handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, obj.toString()));
            } else {
                LogUtil.d("CasualGsonCallBack", "checkUid handler is null");
            }
        }
    }
}
