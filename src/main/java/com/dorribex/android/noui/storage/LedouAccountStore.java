/*
 * Keeps accounts in the noui_accounts preferences in two shapes: a JSON array of Gson strings
 * under "accounts", and one Gson string per account under "account." plus its name. getInstance
 * returns a new object each time, and every instance reads the same preferences.
 */
package com.dorribex.android.noui.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorribex.android.noui.bean.LedouAccounts;
import com.google.gson.Gson;
import com.s1.lib.internal.SdkConfig;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The saved accounts (AccountCache is the same store): the list of accounts by name, with token, app
 * key and open id, and for each name the account with its token secret.
 */
public class LedouAccountStore
{
	private static final Gson gson = new Gson();

	public static LedouAccountStore getInstance()
	{
		return new LedouAccountStore();
	}

	private static SharedPreferences prefs(Context context)
	{
		// A null context falls back to SdkConfig's context. The list methods always pass null, so
		// they need SdkConfig to hold a context.
		return (context != null ? context : SdkConfig.getInstance().getContext()).getSharedPreferences("noui_accounts", Context.MODE_PRIVATE);
	}

	/** The listed accounts, each a JSON string. */
	public JSONArray getAccountArray()
	{
		try
		{
			return new JSONArray(prefs(null).getString("accounts", "[]"));
		}
		catch (JSONException e)
		{
			// A stored list that cannot be parsed yields null; the methods in this class treat
			// null as an empty list.
			return null;
		}
	}

	/** Lists the account, in place of one of the same name. */
	public void addAccount(LedouAccounts account)
	{
		JSONArray accounts = getAccountArray(), kept = new JSONArray();
		for (int i = 0; accounts != null && i < accounts.length(); i++)
		{
			// Rebuilds the list without any entry whose username matches, then appends the new
			// account, so a replaced account moves to the end. Example: [a, b, c] plus a new b
			// gives [a, c, b].
			if (!TextUtils.equals(account.username, gson.fromJson(accounts.optString(i), LedouAccounts.class).username)) kept.put(accounts.optString(i));
		}
		kept.put(gson.toJson(account));
		prefs(null).edit().putString("accounts", kept.toString()).apply();
	}

	public LedouAccounts getOAuthAccount(String name)
	{
		JSONArray accounts = getAccountArray();
		for (int i = 0; accounts != null && i < accounts.length(); i++)
		{
			LedouAccounts account = gson.fromJson(accounts.optString(i), LedouAccounts.class);
			if (TextUtils.equals(name, account.username)) return account;
		}
		return null;
	}

	public void saveAccount(Context context, LedouAccounts account)
	{
		prefs(context).edit().putString("account." + account.username, gson.toJson(account)).apply();
	}

	public LedouAccounts getAccount(Context context, String name)
	{
		// When nothing is saved under the name, the null string is passed to Gson, which returns
		// null.
		return gson.fromJson(prefs(context).getString("account." + name, null), LedouAccounts.class);
	}
}
