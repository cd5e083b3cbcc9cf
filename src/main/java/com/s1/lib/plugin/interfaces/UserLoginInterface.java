/*
 * Contract of the user plug-in. It covers guest, channel and social logins, generic get and post
 * calls, account and profile queries, verification codes and logout, plus the activity lifecycle
 * calls that the host forwards to it. Every request reports through a PluginResultCallback, while
 * the lifecycle methods mirror the Android activity callbacks and take none.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.s1.lib.plugin.PluginResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

/** The "user" plug-in: logins, account calls, social logins and the activity's lifecycle. */
public interface UserLoginInterface extends UserInterface
{
	void guestLogin(PluginResultCallback cb);

	/**
	 * get takes a path and post takes an action; both send params and answer through cb.
	 */
	void get(String path, HashMap<String, Object> params, PluginResultCallback cb);

	void post(String action, HashMap<String, Object> params, PluginResultCallback cb);

	void channelLogin(HashMap<String, Object> params, PluginResultCallback cb);

	ArrayList<String> getAccountList();

	void socialLogin(Activity activity, int type, HashMap<String, Object> map, PluginResultCallback cb);

	void socialInit(Activity activity, HashMap<String, Object> map);

	void getQQWXUserInfo(PluginResultCallback cb);

	void socialLogout(Context context, PluginResultCallback cb);

	void onCreate(Activity activity);

	void onRestart(Context context);

	void onResume(Activity activity);

	void onNewIntent(Intent intent);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void getVerifyCode(PluginResultCallback cb);

	void ledouNoUiAccountLogout(PluginResultCallback cb);

	void requestUserInfo(String token, String secret, PluginResultCallback cb);

	void checkGameUid(String uid, PluginResultCallback cb);
}
