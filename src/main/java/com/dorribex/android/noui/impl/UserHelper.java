/*
 * Wraps two private SharedPreferences files: noui_user for the token, secret and last login
 * record, and noui_tokens, which only clearRecords touches. Writes use apply, so they change the
 * in-memory values at once and reach disk in the background.
 */
package com.dorribex.android.noui.impl;

import android.content.Context;
import android.content.SharedPreferences;

/** The logged-in user's token and the last login's name, phone, user id and game uid, kept on the device. */
class UserHelper
{
	private final SharedPreferences prefs, tokens;

	UserHelper(Context context)
	{
		prefs = context.getSharedPreferences("noui_user", Context.MODE_PRIVATE);
		tokens = context.getSharedPreferences("noui_tokens", Context.MODE_PRIVATE);
	}

	String getToken()
	{
		return prefs.getString("token", null);
	}

	String getTokenSecret()
	{
		return prefs.getString("secret", null);
	}

	void saveToken(String token, String secret)
	{
		// token and secret are written in one edit, so they are stored together.
		prefs.edit().putString("token", token).putString("secret", secret).apply();
	}

	String getUserId()
	{
		return prefs.getString("user_id", null);
	}

	String getLastLoginUserId()
	{
		return getUserId();
	}

	String getLastLoginNickName()
	{
		return prefs.getString("name", null);
	}

	String getPhone()
	{
		return prefs.getString("phone", null);
	}

	String getPhoneNumber()
	{
		return getPhone();
	}

	void saveLoginRecord(String name, String phone)
	{
		prefs.edit().putString("name", name).putString("phone", phone).apply();
	}

	void saveAccountRecord(String name, String phone, String userId, String gameUid)
	{
		saveLoginRecord(name, phone);
		// saveLoginRecord writes name and phone first; user_id and game_uid follow in a second,
		// separate edit.
		prefs.edit().putString("user_id", userId).putString("game_uid", gameUid).apply();
	}

	void saveLoginInfo(String name, String phone, String userId, String gameUid)
	{
		saveAccountRecord(name, phone, userId, gameUid);
	}

	/** Forgets the records and the token. */
	/** Forgets the user, and the guest token that LocalTokenStore keeps, which the server no longer takes. */
	void clearRecords()
	{
		// clear removes every key in noui_user, including keys this class never writes.
		prefs.edit().clear().apply();
		tokens.edit().clear().apply();
	}
}
