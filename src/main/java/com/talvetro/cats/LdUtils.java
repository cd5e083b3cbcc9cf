/*
 * Holds one Activity, set through setContext, which the device-id and install helpers need; the
 * stream and directory helpers work without it.
 */
package com.talvetro.cats;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Helpers shared by the channel SDK bridge and the update module. */
public class LdUtils
{
	private static Activity sContext;

	public static void setContext(Activity context)
	{
		sContext = context;
	}

	public static String getDeviceId()
	{
		// Before setContext this answers an empty string instead of querying Settings.
		return sContext == null ? "" : Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String inputStream2Str(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/** Hands the APK at apkPath to the system installer. */
	public static void installApp(String apkPath)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority must match a FileProvider declared for the package name plus
		// ".update_file_provider", or getUriForFile throws.
		intent.setDataAndType(FileProvider.getUriForFile(sContext, sContext.getPackageName() + ".update_file_provider", new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start in its own task, and the read grant lets it open the
		// content Uri.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sContext.startActivity(intent);
	}

	public static boolean deleteDir(File dir)
	{
		File[] children = dir.listFiles();
		if (children != null)
		{
			// A plain file has no listing and is just deleted; a child that fails to delete leaves
			// the directory non-empty, so the final delete answers false.
			for (File child : children) deleteDir(child);
		}
		return dir.delete();
	}
}
