/*
 * Opens the item's url, streams the body into LdUpdateUtils.getAbsDownloadPath(item) in 4 KB
 * chunks and reports progress after each chunk; the run ends with one of onEnd, onNetError,
 * onCreateError, onWriteError or onUnknownError, all called on this thread. A non-200 status
 * passes its code and any other IO failure passes 0, and the finally block closes the file if a
 * failure left it open.
 */
package com.talvetro.cats.update;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an update item's url to its download path on its own thread. */
class LdUpdateDownload extends Thread {

	interface LdListener {
		void onContent(int content, int contentLength);

		void onCreateError();

		void onWriteError();

		void onEnd();

		void onUnknownError();

		void onNetError(int code);
	}

	private LdListener mListener;
	private LdUpdateCfg.UpdateItem mItem;

	public LdUpdateDownload(LdListener listener, LdUpdateCfg.UpdateItem item) {
		mListener = listener;
		mItem = item;
	}

	public void run() {
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mItem.url).openConnection();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				mListener.onNetError(code);
				return;
			}
			InputStream in = conn.getInputStream();
			LdUpdateUtils.mkDownloadDirs();
			try {
				out = new FileOutputStream(LdUpdateUtils.getAbsDownloadPath(mItem));
			} catch (IOException e) {
				mListener.onCreateError();
				return;
			}
			byte[] buffer = new byte[4 * 1024];
			int content = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				try {
					out.write(buffer, 0, len);
				} catch (IOException e) {
					mListener.onWriteError();
					return;
				}
				content += len;
				// content is the running byte total, e.g. 4096 and then 8192 after two full
				// chunks; getContentLength gives -1 when the server sends no length.
				mListener.onContent(content, conn.getContentLength());
			}
			in.close();
			out.close();
			// Cleared so that the finally block doesn't close the stream a second time.
			out = null;
			mListener.onEnd();
		} catch (IOException e) {
			mListener.onNetError(0);
		} catch (Exception e) {
			mListener.onUnknownError();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
