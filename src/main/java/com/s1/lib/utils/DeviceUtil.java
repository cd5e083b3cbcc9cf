/*
 * Gives device facts: two random ids that are created on first request and kept through CacheUtil,
 * a key derived from one of them, network state, and whether a package is installed.
 */
package com.s1.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

/** The device's identifiers and state. The ids are made once and kept in the cache. */
public class DeviceUtil
{
	public static String getUdid(Context context)
	{
		return id("udid");
	}

	public static String getNudid(Context context)
	{
		return id("nudid");
	}

	/**
	 * Synchronized so that two first calls cannot each create and store a different id; a new id
	 * is a random UUID with its dashes removed, 32 hex characters.
	 */
	private static synchronized String id(String key)
	{
		String id = CacheUtil.getString(key);
		if (id == null)
		{
			id = UUID.randomUUID().toString().replace("-", "");
			CacheUtil.put(key, id);
		}
		return id;
	}

	/** No IMEI is read: the app asks no phone permission. */
	public static String getImei(Context context)
	{
		return "";
	}

	/** The key that the app's signed broadcasts carry: the MD5 of the package name and the udid. */
	public static String getSignKey(Context context)
	{
		// The key changes whenever the cached udid is cleared, because a new random udid is then
		// made.
		return StringCipher.md5(context.getPackageName() + getUdid(context));
	}

	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isAppInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
