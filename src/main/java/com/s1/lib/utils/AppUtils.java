/*
 * Reads the app's version name and label and the device id from a context.
 */
package com.s1.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils
{
	public static String getVersionName(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// An unknown package gives an empty version name instead of an exception.
			return "";
		}
	}

	/**
	 * The same value as getVersionName.
	 */
	public static String getGameVersion(Context context)
	{
		return getVersionName(context);
	}

	public static String getAppName(Context context)
	{
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getDeviceIdentifier(Context context)
	{
		return DeviceUtil.getUdid(context);
	}
}
