/*
 * Turns the HTTP outcome of a registration request into calls on the RegisterRequest's callback.
 * Response bodies and transport errors both pass through RequestHelper.parseResponse. A
 * ServerError result goes to onFail, and any other object goes to onSuccess.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.LogUtil;

final class RegisterCallback extends com.s1.lib.internal.ResponseCallback {

    final RegisterRequest request;

    RegisterCallback(RegisterRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(Object obj, int code) {
        // The HTTP code is ignored here; every body is handled as a success string, and
        // onRequestSuccess parses it with a fixed 200.
        onRequestSuccess((String)obj);
    }

    @Override
    public void onRequestError(BasicException exception) {
        Object req = RequestHelper.parseResponse(exception.getCode().intValue(), exception.getDesc(), null);
        request.callback.onFail((ServerError) req);
    }

    @Override
    public void onRequestSuccess(String response) {
        Object req_obj = RequestHelper.parseResponse(200, response, null);
        if (req_obj instanceof ServerError) {
            LogUtil.d("CasualGsonCallBack", "onf");
            request.callback.onFail((ServerError) req_obj);
        } else {//返回的是对象
            com.s1.lib.utils.LogUtil.d("CasualGsonCallBack", "account/register response msg:"+req_obj.toString());
            request.callback.onSuccess(req_obj);
        }
    }
}
