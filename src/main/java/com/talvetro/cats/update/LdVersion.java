/*
 * Holds a display version and a dotted update version: the first part decides apk updates and the
 * second decides resource updates. Instances are read from and written as JSON with showVersion
 * and updateVersion keys, passed through LdUpdateUtils.encrypt both ways.
 */
package com.talvetro.cats.update;

import android.util.Log;

import com.talvetro.cats.LdUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

class LdVersion {
	public String showVersion;
	public String updateVersion;

	/**
	 * Reads the whole stream; the caller still closes it.
	 */
	public LdVersion(InputStream in) throws IOException {
		String jsonRead = LdUtils.inputStream2Str(in);
		init(jsonRead);
	}

	public LdVersion(String showVer, String updateVer) {
		this.showVersion = showVer;
		this.updateVersion = updateVer;
	}

	/**
	 * JSON errors are rethrown as IOException, the single exception callers catch.
	 */
	private void init(String jsonVer) throws IOException {
		try {
			jsonVer = LdUpdateUtils.encrypt(jsonVer);
			JSONObject obj = new JSONObject(jsonVer);
			this.showVersion = obj.getString("showVersion");
			this.updateVersion = obj.getString("updateVersion");
		} catch (JSONException e) {
			Log.e("jonas.up", " read version error =" + e.getMessage());
			throw new IOException(e);
		}
	}

	public String getShowVersion() {
		return this.showVersion;
	}

	public String getUpdateVersion() {
		return this.updateVersion;
	}

	/**
	 * True when newVer's first part is larger; e.g. this "1.4" vs "2.0" is true, this "2.0" vs
	 * "2.9" is false here but true for isResUpdate.
	 */
	public boolean isApkUpdate(LdVersion newVer) {
		int lcVer = getApkVersion(this.updateVersion);
		int rcVer = getApkVersion(newVer.updateVersion);

		return lcVer < rcVer;
	}

	public boolean isResUpdate(LdVersion newVer) {
		int lcVer = getResVersion(this.updateVersion);
		int rcVer = getResVersion(newVer.updateVersion);

		return lcVer < rcVer;
	}

	@Override
	public String toString() {
		// Returns null if building the JSON fails.
		String ret = null;
		try {
			JSONObject object = new JSONObject();
			object.put("showVersion", this.showVersion);
			object.put("updateVersion", this.updateVersion);
			String txt = object.toString();
			ret = LdUpdateUtils.encrypt(txt);
		} catch (JSONException ex) {
			Log.e("jonas.up", " toString version error =" + ex.getMessage());
		}
		return ret;
	}

	private int getApkVersion(String version) {
		// A string with no dot makes arr[0] the whole string. A non-numeric part throws
		// NumberFormatException, and a null version throws NullPointerException.
		String[] arr = version.split("\\.");
		return Integer.parseInt(arr[0]);
	}

	private int getResVersion(String version) {
		String[] arr = version.split("\\.");
		// A version without a dot has no arr[1] and throws ArrayIndexOutOfBoundsException.
		return Integer.parseInt(arr[1]);
	}
}
