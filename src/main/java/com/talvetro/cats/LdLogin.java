/*
 * Asks the "user" plug-in for a guest login and keeps the UserInfo that its callback delivers; a
 * missing plug-in or an ERROR result goes to LdUploadException.SdkLoginFail instead.
 */
package com.talvetro.cats;

import android.app.Activity;

import com.dorribex.android.noui.impl.UserInfoRequest;
import com.ixlavik.single.pack.entity.UserInfo;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/**
 * Logs the player in through the "user" plug-in when the SDK starts and keeps the UserInfo it
 * answers; a failure is reported to tracking.
 */
public class LdLogin {

    /**
     * Stays null until a successful answer arrives, and also after a failed one.
     */
    public UserInfo userInfo;

    public void initLogin(Activity activity) {
        Plugin user = PluginManager.getInstance(activity).getPlugin("user");
        if (user == null) {
            LdUploadException.SdkLoginFail();
            return;
        }
        user.invoke("guestLogin", new Class<?>[] { PluginResultCallback.class }, new Object[] { new UserInfoRequest(new PluginResultCallback() {
            @Override
            public void onHandlePluginResult(PluginResult result) {
                // Any status other than ERROR counts as success, and its data is cast to UserInfo.
                if (result.getStatus() == PluginResult.ResultCode.ERROR) LdUploadException.SdkLoginFail();
                else userInfo = (UserInfo) result.getData();
            }
        }).callback() });
    }
}
