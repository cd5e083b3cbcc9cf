/*
 * Bound to the main looper, so LdUpdateMgr's messages are handled on the main thread, where codes
 * 102 and 103 start the download at once and all others are only logged.
 */
package com.talvetro.cats.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cats.talvetro.R;

/**
 * Runs the update check on app start: new LdUpdateHandler(activity).start().
 * Codes from LdUpdateMgr: 1xx check (101 net error, 102 apk update, 103 res update, 104 none),
 * 2xx download, 3xx md5 check and install, 4xx unzip. An apk or res update starts at once.
 */
public class LdUpdateHandler extends Handler {

	private final LdUpdateMgr mMgr = new LdUpdateMgr();

	public LdUpdateHandler(Context context) {
		super(Looper.getMainLooper());
		// Set before init and run, because LdUpdateHttp reads this static URL when it fetches the
		// config.
		LdUpdateHttp.sCfgUrl = context.getString(R.string.ld_update_url);
		mMgr.init(context, this);
	}

	public void start() {
		mMgr.run();
	}

	@Override
	public void handleMessage(Message msg) {
		Log.d("jonas.up", "update code=" + msg.what + " arg1=" + msg.arg1);
		if (msg.what == 102) {
			mMgr.updateApk();
		} else if (msg.what == 103) {
			mMgr.updateRes();
		}
	}
}
