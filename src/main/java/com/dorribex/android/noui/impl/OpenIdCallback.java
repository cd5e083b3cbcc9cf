/*
 * Finishes a login once the open id and session id arrive. It may record the account in the
 * account cache, then builds the plugin's User and a ResultExtras bundle and fires the register
 * and login tracking calls. It then reports OK to resultHandler and calls invokeOnLoginListener.
 * It reads state set earlier in the chain: gameUid, loginType, loginMode, loginName, extraInfo and
 * plugin.account. On failure it clears loggedIn, persists IsAuthorized as false and reports a bare
 * ERROR.
 */
package com.dorribex.android.noui.impl;

import android.text.TextUtils;

import com.dorribex.android.noui.bean.Account;
import com.dorribex.android.noui.bean.LedouAccounts;
import com.dorribex.android.noui.bean.SocialLoginId;
import com.dorribex.android.noui.data.AccountCache;
import com.s1.core.data.ResultExtras;
import com.s1.lib.config.LoginConfig;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.utils.LogUtil;

final class OpenIdCallback implements com.s1.lib.internal.RequestCallback {
    final UserLoginPlugin plugin;

    final Account account;

    OpenIdCallback(UserLoginPlugin plugin, Account account) {
        this.plugin = plugin;
        this.account = account;
    }

    @Override
    public void onSuccess(Object obj) {
        PluginResult result;
        LogUtil.i("UserLoginPlugin", "Open id & session id are got.");
        SocialLoginId res_obj = (com.dorribex.android.noui.bean.SocialLoginId)obj;
        plugin.openId = res_obj.openid;
        // This entry is added only when the account list is enabled and loginType is 1; unlike the
        // loginMode 1 branch below, no saveAccount call follows it.
        if (LoginConfig.isAccountListEnabled() && plugin.loginType == 1) {
            LedouAccounts accounts = new LedouAccounts();
            // The phone is used as the name only when one is bound and the nickname starts with
            // "player". For example, a bound phone with nickname "player123" stores the phone,
            // while nickname "Ann" stores "Ann".
            if (!TextUtils.isEmpty(account.player.phone) && account.player.nickname.startsWith("player")){
                accounts.username = account.player.phone;
            }else{
                accounts.username = account.player.nickname;
            }
            accounts.appkey = SdkConfig.getInstance().getAppKey();
            accounts.openid = res_obj.openid;
            accounts.token = plugin.userHelper.getToken();
            AccountCache.getInstance().addAccount(accounts);
        }
        if (plugin.loginMode == 1) {
            LedouAccounts accounts = new LedouAccounts();
            accounts.username = plugin.loginName;
            accounts.appkey = SdkConfig.getInstance().getAppKey();
            accounts.openid = res_obj.openid;
            accounts.token = plugin.userHelper.getToken();
            AccountCache.getInstance().addAccount(accounts);
            accounts.token = plugin.userHelper.getToken();
            accounts.secret = plugin.userHelper.getTokenSecret();
            AccountCache.getInstance().saveAccount(plugin.context, accounts);
        }
        plugin.user = new UserLoginPlugin.User();
        plugin.user.avatarUrl = account.player.avatar_url;
        plugin.user.username = account.player.nickname;
        plugin.user.userID = account.player.id;
        ResultExtras extras = new ResultExtras();
        extras.put("extra_info", plugin.extraInfo);
        // game_id is read from plugin.account, not from the account passed in, so plugin.account
        // must be set before this callback runs.
        extras.put("game_id", plugin.account.game.id);
        extras.put("open_id", res_obj.openid);
        extras.put("session_id", res_obj.sessionid);
        extras.put("avatarUrl", account.player.avatar_url);
        extras.put("username", account.player.nickname);
        extras.put("nickname", account.player.nick_name);
        extras.put("userID", account.player.id);
        extras.put("gameUid", plugin.gameUid);
        // A bound phone number switches loginType to 4 before it is reported, unless the login is
        // a registration, which the register check below tracks.
        if (!TextUtils.isEmpty(account.player.phone) && UserLoginPlugin.LOGIN_TYPE_REGISTER != plugin.loginType){
            plugin.loginType=4;
        }
        // loginStatus is read after the phone rewrite, so a non-register login with a bound phone
        // reports 4, while a register login keeps LOGIN_TYPE_REGISTER.
        extras.put("loginStatus",Integer.valueOf(plugin.loginType));

        //dlog建立
        if(UserLoginPlugin.LOGIN_TYPE_REGISTER == plugin.loginType){
            plugin.dlogRegisterTrack(account.player.id,res_obj.openid,plugin.account.game.id);
        }
        // A registration logs a register track and then a login track; other login types log only
        // the login track.
        plugin.dlogLoginTrack(account.player.id,res_obj.openid,plugin.account.game.id);
        result = new PluginResult(PluginResult.ResultCode.OK, extras);
        if (plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(result);
            LogUtil.d("UserLoginPlugin", "login response result:" +
                    result.getMessage());
        }
        // The listener is notified even when resultHandler is null.
        plugin.invokeOnLoginListener();
    }

    @Override
    public void onFail(ServerError error) {
        // invokeOnLoginListener is not called on this path; only the flags are reset and the error
        // is reported.
        plugin.loggedIn = false;
        SdkConfig.getInstance().put("IsAuthorized", false);
        SdkConfig.getInstance().save();
        if (plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(new PluginResult(
                    PluginResult.ResultCode.ERROR));
        }
        LogUtil.e("UserLoginPlugin",
                "get openid error:" + error.toString());
    }
}
