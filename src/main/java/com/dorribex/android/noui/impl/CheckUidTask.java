/*
 * Asks the server for the player id linked to a uid within the plugin's game. It posts the game
 * id, the uid and two device ids to the base URL with a signed Authorization header. The
 * asynchronous reply is handed to a CheckUidResponseCallback, which reports to this task's handler
 * field.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpRequest;
import com.s1.lib.config.ServerConfig;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import java.util.HashMap;

final class CheckUidTask implements Runnable {

    final UserLoginPlugin plugin;
    final String userId;
    final PluginResultCallback handler;

    CheckUidTask(UserLoginPlugin plugin, String userId, PluginResultCallback handler) {
        this.plugin = plugin;
        this.userId = userId;
        this.handler = handler;
    }

    @Override
    public final void run() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("game_id", plugin.gameId);
        params.put("uid", userId);
        String url = ServerConfig.baseUrl + "account/getPlayerId";
        LogUtil.d("UserLoginPlugin", "checkUid url:" + url + ",userId:" + userId + ",gameid:" + plugin.gameId);

        // 获取device ID
        String udid = SdkConfig.getInstance().getNudid();
        params.put("nudid", udid);
        String ldoudid = SdkConfig.getInstance().getUdid();
        params.put("udid", ldoudid);
        HttpRequest request = HttpRequest.convert(url, params)
                .method(HttpRequest.Method.POST)
                .addHeader("Authorization", RequestHelper.getAuthorization(url, 4353, "POST"));
        HttpManager.loadHttpRequest(request, new CheckUidResponseCallback(this));
    }
}
