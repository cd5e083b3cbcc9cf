/*
 * Keeps strings in a private preference file under the context that SdkConfig must already hold.
 */
package com.s1.lib.utils;

import android.content.SharedPreferences;

import com.s1.lib.internal.SdkConfig;

/** Small strings kept across starts, in the preferences "s1_cache". */
public class CacheUtil
{
	private static SharedPreferences prefs()
	{
		return SdkConfig.getInstance().getContext().getSharedPreferences("s1_cache", 0);
	}

	public static String getString(String key)
	{
		return prefs().getString(key, null);
	}

	public static void put(String key, String value)
	{
		// commit writes before returning, so a stored value is on disk when put ends; getString
		// gives null for an absent key.
		prefs().edit().putString(key, value).commit();
	}

	public static void putString(String key, String value)
	{
		put(key, value);
	}

	public static void remove(String key)
	{
		prefs().edit().remove(key).commit();
	}
}
