/*
 * Stores the returned privacy info on the plugin and overwrites its has_password with the value
 * from the player captured at construction; a failure stores an empty PrivacyInfo instead.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Player;
import com.dorribex.android.noui.bean.PrivacyInfo;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.LogUtil;

final class PrivacyInfoCallback implements com.s1.lib.internal.RequestCallback {
    final UserLoginPlugin plugin;

    final Player player;

    PrivacyInfoCallback(UserLoginPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    @Override
    public void onSuccess(Object result) {
        LogUtil.i("UserLoginPlugin", "Privacy info are got.");
        plugin.privacyInfo = (PrivacyInfo)result;
        // has_password comes from the player, not the server reply, so any value the reply carried
        // is replaced.
        plugin.privacyInfo.has_password = this.player.has_password;
    }

    @Override
    public void onFail(ServerError error) {
        plugin.privacyInfo = new PrivacyInfo();
        LogUtil.e("UserLoginPlugin", "Get Privacy info error."
                + error.toString());
    }
}
