/*
 * Drives the app's update cycle for apk and resource archives, and reports every stage to a UI
 * Handler as integer Message codes. init must run first, because it sets the static paths, the
 * Handler and the asset manager. run then settles mCurVersion from the packaged version asset and
 * any saved copy, wiping the update directory when the packaged apk is newer, and fetches the
 * remote config into mNetCfgs. updateApk or updateRes then downloads one item, checks its md5
 * through checkMd5, and hands the result to mItemListener, which either installs the apk or unzips
 * the archive. Resource items are consumed from the end of the config's list, one round at a time.
 */
package com.talvetro.cats.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talvetro.cats.LdUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Vector;

import org.json.JSONObject;

public class LdUpdateMgr {

	private AssetManager mAssetMgr = null;
	private Context mContext = null;
	private Handler mUiHandler = null;
	private LdVersion mCurVersion = null;
	private LdUpdateCfg mNetCfgs = null;
	private String mChannel = null;
	/**
	 * Bytes of resource items already unzipped in the current round. Progress adds this to each
	 * item's bytes so that the percentage covers the config's whole download size.
	 */
	private int mHasDownloadSize = 0;
	/**
	 * Set by updateApk or updateRes just before downloadItem, and read by the download and md5
	 * callbacks, so only one item's listener is live; starting another update replaces it.
	 */
	private ItemListener mItemListener;

	/**
	 * Names both the packaged asset and the saved copy written by saveCurVer into the update path.
	 */
	static final String PKG_VERSION_NAME = "LDVER";
	/**
	 * Marker file in the update path; while it exists, deleteUpdatePath removes the whole update
	 * directory.
	 */
	static final String DEL_LOCK = "del_lock";

	/**
	 * Must precede every other call, since sendHandler, initChannel, readPakVersion and all
	 * LdUpdateUtils absolute paths depend on what is set here.
	 */
	public void init(Context context, Handler handler) {
		LdUpdateUtils.init(context.getFilesDir().getPath());
		mContext = context;
		mUiHandler = handler;
		mAssetMgr = context.getAssets();

		initChannel();
	}

	/**
	 * Order matters: checkLocalVersion sets mCurVersion, which checkNeedUpdate passes to
	 * LdUpdateCfg for comparison with the remote config.
	 */
	public void run() {
		checkLocalVersion();
		checkNeedUpdate();
	}

	/**
	 * Needs mNetCfgs from a finished checkNeedUpdate, otherwise getApkItem is called on null. Code
	 * 201 is sent here and again inside downloadItem.
	 */
	public void updateApk() {
		sendHandler(201, 0, 0, null);
		final LdUpdateCfg.UpdateItem item = mNetCfgs.getApkItem();

		mItemListener = new ItemListener() {
			@Override
			public void onDownloadProgress(int content, int contentLength) {
				sendHandler(205,
						calcPercent(content, contentLength), 0, null);
			}

			@Override
			public void onCheckEnd(boolean isSuccess) {
				Log.d("jonas.up", "check md5 isSuccess" + isSuccess);

				if (isSuccess) {
					installApk(item);
				} else {
					LdUpdateUtils.delFiles(item);
					sendHandler(303, 0, 0, null);
				}
			}
		};
		downloadItem(item);
	}

	/**
	 * Always works on the last element of the config's resource list; a successful unzip removes
	 * that element and calls updateRes again, so items run from the end of the list toward its
	 * start.
	 */
	public void updateRes() {
		final LdUpdateCfg.UpdateItem item = getCurUpdateResItem();

		mItemListener = new ItemListener() {
			@Override
			public void onDownloadProgress(int content, int contentLength) {
				// Example: total size 300, first item of 100 already unzipped, 50 bytes of the
				// second item read gives (50+100)*100/300 = 50.
				sendHandler(205, calcPercent(
						content + mHasDownloadSize, // downloaded so far
						mNetCfgs.getDownloadSize())// total size
						, 0, null);
			}

			@Override
			public void onCheckEnd(boolean isSuccess) {
				if (isSuccess) {
					unzip(item);
					sendHandler(302, 0, 0, null);
				} else {
					LdUpdateUtils.delFiles(item); // md5 check failed, remove the downloaded archive
					sendHandler(303, 0, 0, null);
				}
			}

		};
		downloadItem(item);
	}

	/**
	 * Unzips the current last resource item without a download or md5 step.
	 */
	public void unzip() {
		unzip(getCurUpdateResItem());
	}

	/**
	 * Fetches the remote update config and reports whether an apk or
	 * resource update is needed.
	 */
	public void checkNeedUpdate() {
		LdUpdateHttp.LdListener listener = new LdUpdateHttp.LdListener() {
			@Override
			public void onContent(String content) {
				// The apk branch is tested first, so a config that needs both updates reports only
				// code 102.
				mNetCfgs = new LdUpdateCfg(content, mChannel, mCurVersion);
				if (mNetCfgs.isApkUpdate()) {
					Log.d("jonas.up", "need update apk");
					sendHandler(102, mNetCfgs
							.getDownloadSize(), 0, null);
				} else if (mNetCfgs.isResUpdate()) {
					Log.d("jonas.up", "need update res");
					// Starts a new resource round, so progress counts from zero again.
					mHasDownloadSize = 0;
					sendHandler(103, mNetCfgs
							.getDownloadSize(), 0, null);
				} else {
					Log.d("jonas.up", "no need update");
					sendHandler(104, 0, 0, null);
				}
			}

			@Override
			public void onNetError(int code) {
				Log.e("jonas.up", "get Cfg net err code=" + code);
				sendHandler(101, code, 0, null);
			}
		};
		new LdUpdateHttp(listener).start();
	}

	/**
	 * Returns false until a config has arrived.
	 */
	public boolean isNeedUpdateRes() {
		return mNetCfgs != null ? mNetCfgs.isResUpdate() : false;
	}

	public boolean isNeedUpdateApk() {
		return mNetCfgs != null ? mNetCfgs.isApkUpdate() : false;
	}

	/**
	 * Dereferences mNetCfgs directly, so it throws NullPointerException before a config has
	 * arrived.
	 */
	LdVersion getUpdateVersion(){
		return mNetCfgs.getUpdateVersion();
	}
	LdVersion getCurVersion(){
		return mCurVersion;
	}

	/**
	 * Reads the packaged asset, passes its text through LdUpdateUtils.encrypt and takes the
	 * "channel" field from the JSON. On any failure mChannel stays null and the error is only
	 * logged.
	 */
	private void initChannel() {
		try {
			InputStream ins = mAssetMgr.open("LDXADS");
			String str = LdUpdateUtils.encrypt(LdUtils.inputStream2Str(ins));
			mChannel = new JSONObject(str).getString("channel");
			ins.close();
		} catch (Exception e) {
			Log.e("jonas.up", "initChannel err=" + e.getMessage());
		}
	}

	/**
	 * Multiplies in long so content*100 cannot overflow int; e.g. 30,000,000 of 60,000,000 gives
	 * 50. A contentLength of 0 throws ArithmeticException.
	 */
	private int calcPercent(int content, int contentLength) {
		return (int) (content * 100L / contentLength);
	}

	/**
	 * Runs on its own thread. It copies the verified download to the external install directory,
	 * named by its md5, hashes that copy, and only installs it if the hash matches. A mismatch
	 * sends 303, any exception sends 304 and success sends 302.
	 */
	private void installApk(final LdUpdateCfg.UpdateItem item) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String absDownLoadPath = LdUpdateUtils
						.getAbsDownloadPath(item);
				final String path = LdUpdateUtils.getExtInstallPath();

				final String apkName = path + item.md5;

				// copy the downloaded apk to external storage and install it from there
				InputStream input = null;
				OutputStream output = null;
				try {
					File file = new File(path);
					file.mkdirs();
					input = new FileInputStream(absDownLoadPath);
					output = new FileOutputStream(apkName);
					byte[] buffer = new byte[4 * 1024];
					int len;
					while ((len = input.read(buffer)) > 0) {
						output.write(buffer, 0, len);
					}
					input.close();
					output.close();
					// the copy on external storage is what the installer reads, so its md5 is checked too
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					input = new FileInputStream(apkName);
					while ((len = input.read(buffer)) > 0) {
						md5.update(buffer, 0, len);
					}
					input.close();
					// String.equals is case-sensitive, so the hex case of item.md5 must match
					// LdMd5.encodeHex output.
					if (!LdMd5.encodeHex(md5.digest()).equals(item.md5)) {
						sendHandler(303, 0, 0, null);
						return;
					}
					LdUtils.installApp(apkName);
				} catch (Exception ex) {
					Log.d("jonas.up", "install err=" + ex.getMessage());
					sendHandler(304, 0, 0, null);
					return;
				} finally {
					try {
						if (input != null) {
							input.close();
						}
						if (output != null) {
							output.close();
						}
					} catch (IOException e) {
					}
				}
				// Reached only when the md5 matched and no exception occurred, because both
				// failure paths return first.
				sendHandler(302, 0, 0, null);
			}
		}).start();
	}

	/**
	 * Picks the current version from the packaged and the saved update
	 * version, and marks the update path for deletion when the apk is newer.
	 */
	private void checkLocalVersion() {
		// Example: saved updateVersion "1.5", packaged "2.0": isApkUpdate compares 1 < 2, writes
		// the lock, and the update path is wiped. Saved "2.3" against packaged "2.0" keeps the
		// saved version as current.
		try {
			final LdVersion pkgVersion = readPakVersion();
			mCurVersion = pkgVersion;
			Log.d("jonas.up", "pkgVersion version = "
					+ pkgVersion.getUpdateVersion() + " channel=" + mChannel);

			// update-path/pkg-version
			final String curVersionName = LdUpdateUtils.formatAbsUpdatePath(PKG_VERSION_NAME);
			final File curVersionFile = new File(curVersionName);
			
			if(curVersionFile.exists()){
				InputStream ins = new FileInputStream(LdUpdateUtils.formatAbsUpdatePath(PKG_VERSION_NAME));
				final LdVersion updateVersion = new LdVersion(ins);
				ins.close();
				Log.d("jonas.up", "updateVersion version = "
						+ updateVersion.getUpdateVersion());
				if (updateVersion.isApkUpdate(pkgVersion)) {
					Log.d("jonas.up", "isApkUpdate writeDelLock");
					this.writeDelLock();
					mCurVersion = pkgVersion;					
				}
				else {
					mCurVersion = updateVersion;
				}
			}
			else{
				// Unzipped files with no saved version file are treated as stale and scheduled for
				// deletion.
				String unzipPath = LdUpdateUtils.getAbsUnzipPath();
				final File unzipPathFile = new File(unzipPath);
				if(unzipPathFile.exists()){
					this.writeDelLock();
					mCurVersion = pkgVersion;
				}				
			}
			
			// Called in every branch, but acts only when the lock file exists, including a lock
			// left by an earlier run.
			deleteUpdatePath();
		} catch (IOException e) {
			Log.e("jonas.up", "read pkgVersion error" + e.toString());
		}
	}

	/**
	 * Only the file's existence matters; the byte written is never read. A failure is only logged.
	 */
	private void writeDelLock() {
		try {
			OutputStream out = new FileOutputStream(LdUpdateUtils.formatAbsUpdatePath(DEL_LOCK));
			out.write(1);
			out.close();
		} catch (IOException e) {
			Log.e("jonas.up", "writeDelLock error" + e.toString());
		}
	}

	/**
	 * Returns null when the asset is missing or not valid version JSON.
	 */
	private LdVersion readPakVersion() {
		LdVersion version = null;
		try {
			InputStream in = mAssetMgr.open(PKG_VERSION_NAME);
			version = new LdVersion(in);
			in.close();
		} catch (Exception e) {
			Log.e("jonas.up", "read pkgVersion error" + e.toString());
		}
		return version;
	}
	
	/**
	 * After a successful delete, mCurVersion falls back to the packaged version. If the directory
	 * survives, code 1 is sent instead and this code does not delete the lock. The external
	 * install directory is removed whenever the lock existed.
	 */
	private void deleteUpdatePath() {
		String delLock = LdUpdateUtils.formatAbsUpdatePath(DEL_LOCK);
		final File f = new File(delLock);
		if(f.exists()){
			Log.d("jonas.up", "deleteUpdatePath");
			final File file = new File(LdUpdateUtils.getAbsUpdatePath());
			LdUtils.deleteDir(file);
			if (!file.exists()) { // success
				mCurVersion = readPakVersion();
				f.delete();
			} else { // update path could not be deleted
				sendHandler(1, 0, 0, null);
				Log.e("jonas.up", "deleteUpdatePath error");
			}

			// del external cache, install.apk
			if(new File(LdUpdateUtils.getExtInstallPath()).exists())
			{
				LdUtils.deleteDir(new File(LdUpdateUtils.getExtInstallPath()));
			}

		}
	}

	/**
	 * Writes LdVersion.toString, the same form that LdVersion(InputStream) reads back in
	 * checkLocalVersion.
	 */
	private void saveCurVer(LdVersion ver) {
		OutputStream out;
		try {
			out = new FileOutputStream(LdUpdateUtils.formatAbsUpdatePath(PKG_VERSION_NAME));
			out.write(ver.toString().getBytes());
			out.close();
		} catch (IOException e) {
			Log.e("jonas.up", "saveCurVer error" + e.toString());
		}

	}

	/**
	 * Every status report goes through here; arg1 carries a percentage, a size or an error code
	 * depending on the code. mUiHandler must already be set by init.
	 */
	private void sendHandler(int code, int arg1, int arg2, String str) {
		Message msg = this.mUiHandler.obtainMessage();
		msg.what = code;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = str;
		this.mUiHandler.sendMessage(msg);
	}

	/**
	 * Create, write and unknown errors delete the partial file and send 202; a network error sends
	 * 202 but leaves the file. Only onEnd, after sending 206 with 100, starts the md5 check.
	 */
	private void downloadItem(final LdUpdateCfg.UpdateItem item) {
		// start download
		sendHandler(201, 0, 0, null);
		// startDownload
		LdUpdateDownload.LdListener listener = new LdUpdateDownload.LdListener() {

			@Override
			public void onContent(int content, int contentLength) {
				mItemListener.onDownloadProgress(content, contentLength);
			}

			@Override
			public void onCreateError() {
				LdUpdateUtils.delFiles(item);
				sendHandler(202, 0, 0, null);
			}

			@Override
			public void onWriteError() {
				LdUpdateUtils.delFiles(item);
				sendHandler(202, 0, 0, null);
			}

			@Override
			public void onEnd() {
				sendHandler(206, 100, 0, null);
				checkMd5(item);
			}

			@Override
			public void onUnknownError() {
				LdUpdateUtils.delFiles(item);
				sendHandler(202, 0, 0, null);
			}

			@Override
			public void onNetError(int code) { // net
				sendHandler(202, 0, 0, null);
			}
		};
		new LdUpdateDownload(listener, item).start();
	}

	/**
	 * The check result goes to mItemListener.onCheckEnd, so the next step is whatever updateApk or
	 * updateRes installed there.
	 */
	private void checkMd5(final LdUpdateCfg.UpdateItem item) {
		new LdMd5(item, new LdMd5.LdListener() {

			@Override
			public void onUnknownError() {
				LdUpdateUtils.delFiles(item);
				sendHandler(304, 0, 0, null);
			}

			@Override
			public void onProgress(int content, int contentLength) {
				sendHandler(305, calcPercent(content,
						contentLength), 0, null);
			}

			@Override
			public void onEnd(boolean isSuccess) {
				mItemListener.onCheckEnd(isSuccess);
			}
		}).start();
	}

	/**
	 * Vector.lastElement throws NoSuchElementException when the list is empty.
	 */
	private LdUpdateCfg.UpdateItem getCurUpdateResItem() {
		return mNetCfgs.getUpdateResItems().lastElement();
	}

	/**
	 * On success, onEnd saves the item's version as current, adds item.size to mHasDownloadSize,
	 * drops the last list element and loops through updateRes. When the list is empty it sends 404
	 * with 100. A list of three items therefore makes three download, check and unzip rounds.
	 */
	private void unzip(final LdUpdateCfg.UpdateItem item) {
		sendHandler(401, 0, 0, null);

		LdUnzip.LdListener listener = new LdUnzip.LdListener() {

			@Override
			public void onUnknownError() {
				sendHandler(402, 0, 0, null);
			}

			@Override
			public void onProgress(int content, int contentLength) {
				sendHandler(403, calcPercent(content,
						contentLength), 0, null);
			}

			@Override
			public void onEnd() { // update cur ver
				saveCurVer(item.ver);

				// next
				mHasDownloadSize += item.size; // calc percent
				Vector<LdUpdateCfg.UpdateItem> vResItem = mNetCfgs
						.getUpdateResItems();
				// Removing the last element is what moves getCurUpdateResItem on to the next item.
				vResItem.remove(vResItem.size() - 1); // delete last
				if (vResItem.size() > 0) {
					updateRes();
					Log.d("jonas.up", "");
				} else {
					Log.d("jonas.up", "");
					sendHandler(404, 100, 0, null);
				}
			}
		};
		new LdUnzip(item, listener).start();
	}

	/**
	 * Lets downloadItem and checkMd5 serve both apk and resource items; only the progress scaling
	 * and the action after the check differ.
	 */
	interface ItemListener {
		public void onDownloadProgress(int content, int contentLength);

		public void onCheckEnd(boolean isSuccess);
	}
}
