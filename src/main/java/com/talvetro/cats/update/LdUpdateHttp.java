/*
 * Fetches the config once: a non-200 status goes to onNetError with its code and an IO failure
 * with 0; otherwise the whole body, decoded as UTF-8, goes to onContent, all on this thread.
 */
package com.talvetro.cats.update;

import com.talvetro.cats.LdUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches the update config from sCfgUrl (the setting ld_update_url) on its own thread. */
class LdUpdateHttp extends Thread {

	interface LdListener {
		void onContent(String content);

		void onNetError(int code);
	}

	/**
	 * Static, and null until LdUpdateHandler's constructor sets it, so the handler must be built
	 * before a fetch runs.
	 */
	static String sCfgUrl = null;

	private LdListener mListener;

	public LdUpdateHttp(LdListener listener) {
		mListener = listener;
	}

	public void run() {
		String content;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(sCfgUrl).openConnection();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				mListener.onNetError(code);
				return;
			}
			content = LdUtils.inputStream2Str(conn.getInputStream());
		} catch (IOException e) {
			mListener.onNetError(0);
			return;
		}
		mListener.onContent(content);
	}
}
