/*
 * Reads the channel's entry and compares its items with the current version: an APK item accepted
 * by isApkUpdate wins, and the resource items are then not looked at; otherwise every resource
 * item that isResUpdate accepts is queued. It also records the version the update ends at and the
 * total bytes to fetch. A parse error is logged and keeps whatever was gathered before it, so a
 * config without the channel means no update.
 */
package com.talvetro.cats.update;

import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update server's config for one channel:
 * {"channel": {"apk": item, "res": [item, ...]}}, items in the order they apply,
 * item = {"showVersion", "updateVersion", "url", "md5", "size"}.
 */
class LdUpdateCfg {

	static class UpdateItem {
		LdVersion ver;
		String url;
		String md5;
		int size;

		UpdateItem(JSONObject obj) throws JSONException {
			ver = new LdVersion(obj.getString("showVersion"), obj.getString("updateVersion"));
			url = obj.getString("url");
			md5 = obj.getString("md5");
			size = obj.getInt("size");
		}
	}

	private UpdateItem mApkItem = null;
	private Vector<UpdateItem> mResItems = new Vector<UpdateItem>(); // the next to apply is last
	private LdVersion mUpdateVersion;
	private int mDownloadSize = 0;

	public LdUpdateCfg(String content, String channel, LdVersion curVersion) {
		mUpdateVersion = curVersion;
		try {
			JSONObject cfg = new JSONObject(content).getJSONObject(channel);
			UpdateItem apk = new UpdateItem(cfg.getJSONObject("apk"));
			if (curVersion.isApkUpdate(apk.ver)) {
				mApkItem = apk;
				mUpdateVersion = apk.ver;
				mDownloadSize = apk.size;
				// Returning here means isApkUpdate and isResUpdate are never both true, and the
				// download size is the APK's alone.
				return;
			}
			JSONArray res = cfg.getJSONArray("res");
			for (int i = 0; i < res.length(); i++) {
				UpdateItem item = new UpdateItem(res.getJSONObject(i));
				if (curVersion.isResUpdate(item.ver)) {
					// Example: accepted items A, B, C in config order give [C, B, A], C's version
					// as mUpdateVersion, and the three sizes summed.
					mResItems.add(0, item);
					mUpdateVersion = item.ver;
					mDownloadSize += item.size;
				}
			}
		} catch (JSONException e) {
			Log.e("jonas.up", "read cfg error =" + e.getMessage());
		}
	}

	public boolean isApkUpdate() {
		return mApkItem != null;
	}

	public boolean isResUpdate() {
		return mResItems.size() > 0;
	}

	public UpdateItem getApkItem() {
		return mApkItem;
	}

	public Vector<UpdateItem> getUpdateResItems() {
		return mResItems;
	}

	public LdVersion getUpdateVersion() {
		return mUpdateVersion;
	}

	public int getDownloadSize() {
		return mDownloadSize;
	}
}
