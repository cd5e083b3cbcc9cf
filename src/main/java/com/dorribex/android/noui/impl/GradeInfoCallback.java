/*
 * Stores the grade info a request returns on the plugin; a failed request still leaves gradeInfo
 * non-null by storing an empty GradeInfo, while a null success result leaves any earlier value in
 * place.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.LogUtil;

final class GradeInfoCallback implements RequestCallback {

    final UserLoginPlugin plugin;

    GradeInfoCallback(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSuccess(Object result) {
        if (result != null)
			plugin.gradeInfo = (UserLoginPlugin.GradeInfo)result;
    }

    @Override
    public void onFail(ServerError error) {
        plugin.gradeInfo = plugin.new GradeInfo();
        LogUtil.e("UserLoginPlugin",
                "Get Grade info error." + error.toString());
    }
}
