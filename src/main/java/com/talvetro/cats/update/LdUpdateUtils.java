/*
 * Builds the file paths shared by the update classes, rooted at the directory given to init, plus
 * a fixed external install directory. It also holds the byte transform applied to packaged and
 * saved JSON, cleanup and size checks for downloaded files, and native library loading. init must
 * run before any absolute-path method, because mApkPath and mAbsUpdatePath are null until then.
 */
package com.talvetro.cats.update;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

class LdUpdateUtils {
	private static final String UPDATE_PATH = "UserDocuments/update/";

	public static String mApkPath = null;

	public static void init(String apkPath) {
		mApkPath = apkPath;
		// Example: apkPath "/files" gives "/files/UserDocuments/update/", with a trailing slash
		// that formatAbsUpdatePath relies on.
		mAbsUpdatePath = mApkPath + "/" + UPDATE_PATH;
	}

	public static String mAbsUpdatePath = null;

	public static String formatUpdatePath(String fileName) {
		StringBuffer sb = new StringBuffer();
		sb.append(UPDATE_PATH);
		sb.append(fileName);
		return sb.toString();
	}

	public static String formatAbsUpdatePath(String fileName) {
		StringBuffer sb = new StringBuffer();
		sb.append(mAbsUpdatePath);
		sb.append(fileName);
		return sb.toString();
	}

	public static String getUpdatePath() {
		return UPDATE_PATH;
	}

	public static String getAbsUpdatePath() {
		return mAbsUpdatePath;
	}

	public static boolean mkDownloadDirs() {
		final String updatePath = getAbsUpdatePath();
		StringBuffer sb = new StringBuffer();
		sb.append(updatePath);
		// updatePath already ends in "/", so the string holds a double slash, which java.io.File
		// normalizes. mkdirs returns false if the directory already exists.
		sb.append("/download/");
		File file = new File(sb.toString());
		return file.mkdirs();
	}

	public static String getAbsUnzipPath() {
		StringBuffer sb = new StringBuffer();
		sb.append(mApkPath);
		sb.append("/" + getUnzipPath());
		return sb.toString();
	}	
	
	/**
	 * Lies inside UPDATE_PATH, so deleteUpdatePath removes the unzipped files along with
	 * everything else.
	 */
	public static String getUnzipPath() {
		return "UserDocuments/update/assets/";
	}

	/**
	 * The file is named by item.md5, so two items with the same md5 share one file.
	 */
	public static String getDownloadPath(LdUpdateCfg.UpdateItem item) {
		StringBuffer sb = new StringBuffer();
		sb.append(UPDATE_PATH);
		sb.append("download");
		sb.append("/");
		sb.append(item.md5);
		return sb.toString();
	}

	public static String getAbsDownloadPath(LdUpdateCfg.UpdateItem item) {
		StringBuffer sb = new StringBuffer();
		sb.append(mApkPath);
		sb.append("/");
		sb.append(getDownloadPath(item));
		return sb.toString();
	}

	/**
	 * Also returns true when the file never existed.
	 */
	public static boolean delFiles(LdUpdateCfg.UpdateItem item) {
		File file = new File(getAbsDownloadPath(item));
		file.delete();
		return !file.exists();
	}

	// XOR with a repeating key; applying it twice restores the input; an empty key leaves it as it is
	public static String encrypt(String data) {
		// Both getBytes and new String use the platform default charset.
		byte[] srcData = data.getBytes();
		byte[] password = new String("").getBytes();

		int p = 0;
		for (int i = 0; i < srcData.length && password.length > 0; i++) {
			srcData[i] ^= password[p++];
			if (p >= password.length) {
				p = 0;
			}
		}
		return new String(srcData);
	}

	/**
	 * Independent of init; installApk copies apks here and deleteUpdatePath removes the directory.
	 */
	public static String getExtInstallPath() {
		StringBuffer sb = new StringBuffer();
		sb.append(Environment.getExternalStorageDirectory().getPath());
		sb.append("/");
		sb.append("com.cats.sample/download/");
		return sb.toString();
	}

	/**
	 * Returns 0 when the file is missing or its length cannot be read.
	 */
	static public long getFileSize(LdUpdateCfg.UpdateItem md5Obj)
	{
		long nSize = 0;
		String path = getAbsDownloadPath(md5Obj);
		
		File file = new File(path);
		if(file.exists()){
	    	try
	        {
	    		nSize = file.length();
	        }
	        catch (SecurityException se)
	        {
	        	Log.e("jonsa.up", "err=" + se.getMessage());
	        }
	    }		
		return nSize;
	}
	
	/**
	 * Prefers libCATS.so under the unzipped assets, so an unzipped library takes precedence over
	 * the packaged one; otherwise loads the packaged "CATS" library.
	 */
	static public void loadSo(Context context)	
	{
		
		final String soPath = LdUpdateUtils.getAbsUnzipPath() + "lib/armeabi-v7a/libCATS.so";
		Log.d("jonas.up",  "load11 so path=" + soPath);
		File f = new File(soPath);
		if(f.exists()) 		
		{
			Log.d("jonas.up",  "load22 so path=" + soPath);
	        System.load(soPath);				        
		}
		else		
		{
			System.loadLibrary("CATS");	
		}  
	}
}
