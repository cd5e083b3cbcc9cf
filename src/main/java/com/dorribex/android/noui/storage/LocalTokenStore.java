/*
 * Keeps one token and secret pair per login name in private shared preferences, under keys such as
 * guest.token and guest.secret; load rebuilds the pair that saveCredentials wrote.
 */
package com.dorribex.android.noui.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** Tokens by login name (CredentialStore is the same store), such as the guest's. */
public class LocalTokenStore
{
	private SharedPreferences prefs;

	public static LocalTokenStore getInstance(Context context)
	{
		LocalTokenStore store = new LocalTokenStore();
		// Every call builds a new store, but all stores read and write the same noui_tokens file.
		store.prefs = context.getSharedPreferences("noui_tokens", Context.MODE_PRIVATE);
		return store;
	}

	/** The name's "token" and "secret", or null when none is stored. */
	public Map<String, String> load(String name)
	{
		// Only the token key decides presence: saving a null token removes that key, so load
		// returns null even when a secret is stored.
		if (!prefs.contains(name + ".token")) return null;
		Map<String, String> credentials = new HashMap<String, String>();
		credentials.put("token", prefs.getString(name + ".token", null));
		credentials.put("secret", prefs.getString(name + ".secret", null));
		return credentials;
	}

	public void saveCredentials(String name, String token, String secret)
	{
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// load right after already sees them.
		prefs.edit().putString(name + ".token", token).putString(name + ".secret", secret).apply();
	}
}
