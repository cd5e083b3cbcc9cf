/*
 * Connects the host SDK's plugin interfaces to the QQ open SDK for sharing, login and user-info
 * queries. initWxShare, run from onInitialize, creates the static Tencent instance and resource
 * manager. The share, login and user-info paths all read these, so that setup must happen first. A
 * share builds a Bundle from a content map, or from a loaded template when msg_type is 6, may
 * stage an image file, and hands the Bundle to doShareToQQ. Login goes through getSnsToken, which
 * reuses a cached session or opens the QQ login; loginByTencent then turns the session into a
 * relative login URL. Results from QQ activities arrive only when the host forwards them to
 * onActivityResult, which passes them to the static login or share listener.
 */
package com.dorribex.tencent.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorribex.tencent.qq.bean.QQTemplet;
import com.dorribex.tencent.qq.bean.TencentSession;
import com.s1.json.parser.JsonParser;
import com.s1.lib.config.Config;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.ResourceProvider;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.plugin.interfaces.LoginAbstract;
import com.s1.lib.plugin.interfaces.QQShareInterface;
import com.s1.lib.plugin.leisure.interfaces.QQUserInterface;
import com.s1.lib.utils.CacheUtils;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.FileUtils;
import com.s1.lib.utils.IdentifierUtils;
import com.s1.lib.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in static fields: the SDK instance, session, listeners, share callback and
 * staged image path. Every instance therefore shares them, and the most recent call that assigns
 * one wins.
 */
public class TencentUserPlugin extends LoginAbstract implements ResourceProvider, QQShareInterface, QQUserInterface {
	/**
	 * Equals 131072 bytes (128 KiB). compressImageQuality keeps re-encoding while its output is at
	 * least this size.
	 */
	private static final int MAX_COMPRESSED_BYTES = 1024*128;
	private static final String LOG_TAG = "QQSharePlugin";
	
	/**
	 * Set only by the one-argument constructor. The loading-bar calls check it for null first.
	 */
	Plugin plugin;
	private int state = 0;
	protected static ResourceManager resourceManager;
	/**
	 * Saved in onInitialize and later used as the context for building UserInfo requests.
	 */
	private Context appContext;
	private static final int LOGIN_TYPE_QQ = 5;
	/**
	 * Replaced by every loginByTencentQQ call. onActivityResult hands login results to whichever
	 * listener was stored last.
	 */
	private static IUiListener loginListener;
	static IUiListener shareListener;
	/**
	 * Read by the share listener when a result arrives, not when the listener is created.
	 */
	static PluginResultCallback pluginCallback;
	/**
	 * Cache key for the raw login response JSON plus the gotTime field. getSnsToken reads it back
	 * to reuse a session.
	 */
	private final String cacheKey = "KEY_TENCENT_CACHE";
	private static UserInfo userInfo;
	static Tencent tencent;
	/**
	 * Assigned from the cache or from a completed login before OK is reported. The login flow
	 * reads it right after that OK.
	 */
	static TencentSession session;
	static String appId;
	/**
	 * Holds the file path most recently built by ganerateImageLocalPath. The share listener
	 * deletes this file when a share completes.
	 */
	static String tempImagePath;
	
	@Override
	protected void onInitialize(Context context) {
		// When the SDK class is absent, initWxShare returns early and leaves tencent and
		// resourceManager unassigned.
		initWxShare(context);
		appContext = context;
	}
	
	public TencentUserPlugin() {
	}
	
	public TencentUserPlugin(Plugin plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public ResourceManager getResourceManager() {
		return resourceManager;
	}
	
	public void initWxShare(Context context) {
		// Checks for the SDK class before touching it, so a build without the QQ jar only logs an
		// error here.
		if (isEnabled() == false) {
			LogUtil.e(LOG_TAG, "QQ openSDK初始化失败,sdk不存在");
			return;
		}
		LogUtil.d(LOG_TAG, "init反射成功");
		// Read from the qq_app_id config value. A null result is only logged and is still passed
		// to createInstance.
		appId = SdkConfig.getInstance().getConfigValue("qq_app_id");
		LogUtil.i(LOG_TAG, "qq_app_id: "+(appId == null ? "mApp_id is null" : appId));
		Log.i(LOG_TAG, "onInitialize start:"+this.hashCode());
		tencent = Tencent.createInstance(appId, context);
        resourceManager = new ResourceManager(context);
        // Registers the string resources under dorribex/qqshare from values.xml. getString reads
        // every user-facing message through this manager.
        resourceManager.register("dorribex/qqshare", "string", new String[]{"values.xml"});
        resourceManager.load();
        LogUtil.d(LOG_TAG, "onInitialize mResourceManager:"+resourceManager);
        Log.i(LOG_TAG, "mTencent:"+tencent+",  hashCode:"+this.hashCode());
        LogUtil.e(LOG_TAG, "QQ openSDK初始化成功");
	}

	public boolean isEnabled() {
		boolean result = true;
		try {
			// Passing false loads the class without running its static initializers. Any
			// Throwable, including a missing class, makes the result false.
			Class.forName("com.tencent.tauth.Tencent",false, this.getClass().getClassLoader());
		} catch (Throwable e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void sendQQShareMessage(Activity context, HashMap<String, Object> content) {
		// Clears the shared callback so that the share listener's results for this call appear as
		// toasts.
		pluginCallback = null;
		LogUtil.i(LOG_TAG, "sendQQShareMessage start");
		// Uses the SdkConfig context rather than the activity to check connectivity.
		if (DeviceUtils.isNetworkAvailable(SdkConfig.getInstance().getContext()) == false) {
			super.makeToast(getString("network_error"));
			return;
		}
		// msg_type is unboxed directly, so a missing key throws NullPointerException. For types
		// other than 6, share_to is unboxed the same way.
		int msgType = (Integer) content.get("msg_type");
		// Type 6 uses the template path. There only templetIdentifier and game_player_id are read
		// from content; a missing identifier becomes the text "null".
		if (msgType == 6) {
			ShareToQQByTemplet(context, String.valueOf(content.get("templetIdentifier")), content, null);
			
		} else {
			String title = (String) content.get("title");
			String summary = (String) content.get("summary");
			String targetUrl = (String) content.get("targetUrl");
			String imgUrl = (String) content.get("imgUrl");
			byte[] image = (byte[]) content.get("image");
			String appName = (String) content.get("appName");
			String iamgeLocalPath = (String) content.get("iamgeLocalPath");
			int shareTo = (Integer) content.get("share_to");
			final Bundle params = new Bundle();
			// Type 1 always sends title, targetUrl and summary. imageUrl is added only when it is
			// non-empty.
			if(msgType == 1){
				params.putString("title", title);// 标题
				params.putString("targetUrl", targetUrl);// 链接
				params.putString("summary", summary);// 摘要
				
				if (!TextUtils.isEmpty(imgUrl)) {
					params.putString("imageUrl", imgUrl);// 缩略图
				}
				// When both are present, image bytes take precedence over iamgeLocalPath. A null
				// result leaves imageLocalUrl unset, and by then the failure has already been
				// shown.
				if (image != null || !TextUtils.isEmpty(iamgeLocalPath) ) {
					// This local shadows the static field, although ganerateImageLocalPath also
					// stores the same path in the static field.
					String tempImagePath = ganerateImageLocalPath(image,
							iamgeLocalPath, null);
					if (!TextUtils.isEmpty(tempImagePath)) {
						params.putString("imageLocalUrl", tempImagePath);// 分享图片的路径
					}
				}
			} else if (msgType == 5) {
				if (image != null || !TextUtils.isEmpty(iamgeLocalPath) ) {
					String tempImagePath = ganerateImageLocalPath(image,
							iamgeLocalPath, null);
					if (!TextUtils.isEmpty(tempImagePath)) {
						params.putString("imageLocalUrl", tempImagePath);// 分享图片的路径
					}
				}
			} else {
				LogUtil.e(LOG_TAG, "msgType is not SHARE_TO_QQ_TYPE_DEFAULT(1) or SHARE_TO_QQ_TYPE_IMAGE(5)");
				throw new RuntimeException("please set msgType!");
			}
			params.putString("appName", appName);// 应用名称
			params.putInt("req_type", msgType);
			// Only a share_to value of 1 adds cflag 1; any other value leaves cflag unset.
			if (1 == shareTo) {
				params.putInt("cflag", 1);// 分享额外选项
			}
			LogUtil.i(LOG_TAG, "doShareToQQ params: "+ params.toString());
			doShareToQQ(context, params);
			LogUtil.i(LOG_TAG, "sendQQShareMessage end");
		}
	}
	
	@Override
	public void sendQQShareMessage(Activity context, HashMap<String, Object> content, PluginResultCallback callback) {
		// Stored statically so the share listener can report to this callback. Earlier failures
		// such as no network or a bad image go straight to callback instead of a toast.
		pluginCallback = callback;
		LogUtil.i(LOG_TAG, "sendQQShareMessage start");
		if (DeviceUtils.isNetworkAvailable(SdkConfig.getInstance().getContext()) == false) {
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR,
						getString("network_error")));
			}
			return;
		}
		
		int msgType = (Integer) content.get("msg_type");
		if (msgType == 6) {
			// Same flow as the overload above, except that failures go to callback rather than to
			// toasts.
			ShareToQQByTemplet(context, String.valueOf(content.get("templetIdentifier")), content, callback);
			
		} else {
			String title = (String) content.get("title");
			String summary = (String) content.get("summary");
			String targetUrl = (String) content.get("targetUrl");
			String imgUrl = (String) content.get("imgUrl");
			byte[] image = (byte[]) content.get("image");
			String appName = (String) content.get("appName");
			String iamgeLocalPath = (String) content.get("iamgeLocalPath");
			int shareTo = (Integer) content.get("share_to");
			final Bundle params = new Bundle();
			if (msgType == 1) {
				params.putString("title", title);// 标题
				params.putString("targetUrl", targetUrl);// 链接
				params.putString("summary", summary);// 摘要
				
				if (!TextUtils.isEmpty(imgUrl)) {
					params.putString("imageUrl", imgUrl);// 缩略图
				}
				if (image != null || !TextUtils.isEmpty(iamgeLocalPath) ) {
					String tempImagePath = ganerateImageLocalPath(image,
							iamgeLocalPath, callback);
					if (!TextUtils.isEmpty(tempImagePath)) {
						params.putString("imageLocalUrl", tempImagePath);// 分享图片的路径
					}
				}
			} else if (msgType == 5) {
				if (image != null || !TextUtils.isEmpty(iamgeLocalPath) ) {
					String tempImagePath = ganerateImageLocalPath(image,
							iamgeLocalPath, callback);
					if (!TextUtils.isEmpty(tempImagePath)) {
						params.putString("imageLocalUrl", tempImagePath);// 分享图片的路径
					}
				}
			} else {
				LogUtil.e(LOG_TAG, "msgType is not SHARE_TO_QQ_TYPE_DEFAULT(1) or SHARE_TO_QQ_TYPE_IMAGE(5)");
				throw new RuntimeException("please set msgType!");
			}
			params.putString("appName", appName);// 应用名称
			params.putInt("req_type", msgType);
			if (1 == shareTo) {
				params.putInt("cflag", 1);// 分享额外选项
			}
			LogUtil.i(LOG_TAG, "doShareToQQ params: "+ params.toString());
			doShareToQQ(context, params);
			LogUtil.i(LOG_TAG, "sendQQShareMessage end");
		}
	}
	
	private void ShareToQQByTemplet(final Activity context, final String templetIdentifier,
			final HashMap<String, Object> content, final PluginResultCallback callback) {
		TempletLoader.loadTemplet(templetIdentifier, new TempletLoader.TempletListener() {

			@Override
			public void onAnalyseReady(QQTemplet.Templet templet) {
				// analyseTemplet changes the template it receives and returns that same object.
				final QQTemplet.Templet newTemplet = analyseTemplet(templet, content);

				Bundle params = new Bundle();
				// A template share is always sent as type 1, with the template text as summary and
				// link as targetUrl. It carries no local image, appName or cflag.
				params.putInt("req_type", 1);
				params.putString("title", newTemplet.title);
				params.putString("summary", newTemplet.text);
				params.putString("targetUrl", newTemplet.link);
				if (!TextUtils.isEmpty(newTemplet.imageUrl)) {
					params.putString("imageUrl", newTemplet.imageUrl);
				}

				LogUtil.i(LOG_TAG, "QQShare[title]:" + newTemplet.title);
				LogUtil.i(LOG_TAG, "QQShare[summary]:" + newTemplet.text);
				LogUtil.i(LOG_TAG, "QQShare[targetUrl]:" + newTemplet.link);

				doShareToQQ(context, params);
			}
			
			@Override
			public void onFailed(ANSError error) {
				// Template loading errors use the callback passed in. Share results still go
				// through the static pluginCallback.
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error.toJSONString()));
				} else {
					makeToast(error.message);
				}
			}
		});
	}

	/** 解析模板 **/
	static QQTemplet.Templet analyseTemplet(QQTemplet.Templet templet, HashMap<String, Object> content) {
		// Collects the tracking parameters that are appended to the template link.
		HashMap<String, Object> urlParam = new HashMap<String, Object>();
		// An absent IsAuthorized attribute counts as false; otherwise the attribute is cast to
		// Boolean.
		boolean isAuthorized = SdkConfig.getInstance().getAttribute("IsAuthorized") == null ? false:(Boolean)SdkConfig.getInstance().getAttribute("IsAuthorized");
		String customerId = "";
		String gameId = "";
		if (isAuthorized) {
			gameId = (String)SdkConfig.getInstance().getAttribute("Gameid");
			customerId = (String)SdkConfig.getInstance().getAttribute("Userid");
		}
		// A non-empty game_player_id overrides playerId but not gameId. For example, an authorized
		// user with Userid u1 and game_player_id p9 gets playerId p9, while gameId comes from
		// Gameid.
		if (content !=null && content.containsKey("game_player_id")) {
			String gameplayerId = (String)content.get("game_player_id");
			if(!TextUtils.isEmpty(gameplayerId)){
				customerId = gameplayerId;
			}
		}
		urlParam.put("channelId", SdkConfig.getInstance().getChannelId());
		urlParam.put("nudid", SdkConfig.getInstance().getNudid());
		urlParam.put("playerId", customerId);
		urlParam.put("gameId", gameId);
		urlParam.put("sns_source", "QQ");
		// Iteration order follows the HashMap, so parameter order is not fixed. Each value is its
		// String.valueOf text, so a null becomes the text null.
		templet.link = mapToUrlParams(templet.link, urlParam);
		// Every #playerId# marker in the text is replaced. When no player id is known, the marker
		// becomes an empty string.
		templet.text = templet.text.replaceAll("#playerId#", customerId);
		return templet;
	}

	private static String mapToUrlParams(String url, Map<String, Object> params) {
		if(url.indexOf("?") == -1){
			url += "?";
		}else{
			url += "&";
		}
		StringBuilder sb = new StringBuilder();
		if (null != params) {
			for (String key : params.keySet()) {
				String value = String.valueOf(params.get(key));
				sb.append(key).append("=").append(value).append("&");
			}
		}
		url += sb.toString();
		String link = url.substring(0, url.length() - 1);
		LogUtil.i("QQTemplet", "link:"+link);
		return link;
	}

	/**
	 * Target length for the longer side of the image in compressImage.
	 */
	private static final int MAX_IMAGE_WIDTH = 480;

	/**
	 * Uses a timestamped name under Config.IMG_SAVE_DIR and stores it in the static tempImagePath
	 * even when it returns null. Image bytes are written to that name; otherwise the file at
	 * imagePath is copied there.
	 */
	private String ganerateImageLocalPath(byte[] image, String imagePath, PluginResultCallback callback) {
		String path = Config.IMG_SAVE_DIR;
		String tempImageName = "temp_qq_share_image_"+System.currentTimeMillis()+".jpeg";
		// Ensures exactly one slash between the directory and the file name.
		if (path.endsWith("/")) {
			tempImagePath = path + tempImageName;
		} else {
			tempImagePath = path +"/"+ tempImageName;
			
		}
		if (image != null) {
			LogUtil.i(LOG_TAG, "image.length:"+image.length);
			String imgPath = createTempImageFile(tempImagePath, image);
			LogUtil.i(LOG_TAG, "local imagePath:" + (imgPath== null? "imagePath is null" : imgPath));
			// Treats both a null path and a missing file as failure, reports it through callback
			// or a toast, and returns null.
			if (TextUtils.isEmpty(imgPath) || !new File(imgPath).exists()) {
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, 
							getString("sdcard_error")));
				} else {
					super.makeToast(getString("sdcard_error"));
				}
				imgPath = null;
			}
			return imgPath;
		} else if (TextUtils.isEmpty(imagePath) == false) {
			try {
				File file = new File(imagePath);
				if (file.exists()) {
					// Copies the caller's file so that deleting the staged file after a share
					// never removes the original.
					FileUtils.copyFile(file, new File(tempImagePath));
				} else {
					if (callback != null) {
						callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, 
								getString("share_pic_not_exist")));
					} else {
						super.makeToast(getString("share_pic_not_exist"));
					}
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR,
							getString("sdcard_error")));
				} else {
					super.makeToast(getString("sdcard_error"));
				}
				return null;
			}
			return tempImagePath;
		} else {
			// The callers shown enter only when one of the two sources is present.
			LogUtil.e(LOG_TAG, "imagePath: "+(imagePath == null ? "imagePath is null" : imagePath));
			throw new RuntimeException("you need at least set msgImgUrl or msgImage");
		}
	}

	/**
	 * Each share replaces the static shareListener, which onActivityResult reads, so only the
	 * latest share receives its result. Results go to pluginCallback, which the callback
	 * overload of sendQQShareMessage assigns and the other overload clears.
	 */
	final void doShareToQQ(final Activity context, final Bundle params) {
		// A new listener is created for each share. It looks up pluginCallback when an event
		// fires.
		shareListener = new IUiListener() {
			@Override
			public void onCancel() {
				LogUtil.d(LOG_TAG, "mTencent.shareToQQ onCancel");
				if (pluginCallback != null) {
					pluginCallback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.CANCEL, 
							getString("cancel")));
				} else {
					makeToast(getString("cancel"));
				}
			}
			
			@Override
			public void onError(UiError e) {
				LogUtil.d(LOG_TAG, "mTencent.shareToQQ onError");
				if (pluginCallback != null) {
					pluginCallback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, 
							e.errorMessage));
				} else {
					makeToast(e.errorMessage);
				}
			}

			@Override
			public void onComplete(Object response) {
				LogUtil.d(LOG_TAG, "mTencent.shareToQQ onComplete");
				if (pluginCallback != null) {
					pluginCallback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, 
							getString("share_success")));
				} else {
					makeToast(getString("share_success"));
				}
				// Only a completed share deletes the staged file; cancel and error leave it in
				// place.
				if(!TextUtils.isEmpty(tempImagePath)){
					deleteImageFile(tempImagePath);
				}
			}
		};

		// If initialization never created the SDK instance, nothing is sent and no result is
		// reported.
		if (tencent != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the activity's UI thread whatever thread called doShareToQQ, and
					// passes the shareListener field as it is at run time.
					tencent.shareToQQ(context, params, shareListener);
				}
			});
		}

	}


	@Override
	public void login(Activity activity, String extraInfo, final PluginResultCallback callback) {
		LogUtil.d(LOG_TAG, "login handler:"+callback);
		// The token step comes first. Only an OK result goes on to build the login URL; any other
		// result is forwarded unchanged, or dropped when callback is null.
		this.getSnsToken(activity, extraInfo, new PluginResultCallback() {
			
			@Override
			public void onHandlePluginResult(PluginResult pluginResult) {
				if (pluginResult.getResultCode() == PluginResult.ResultCode.OK) {
					// Reads the static session, which both OK paths of getSnsToken assign before
					// reporting.
					loginByTencent(session, callback);
				} else if (callback != null) {
					callback.onHandlePluginResult(pluginResult);
				}
			}
		});
	}
	
	final void loginByTencent(TencentSession session, PluginResultCallback callback) {
		try {
			JSONObject params = new JSONObject();
			// JSONObject.put with a null value removes the key. In that case requestIdsOauth fails
			// to find the key and reports ERROR.
			params.put("openid",session.openid);
			params.put("openkey",session.access_token);
			params.put("platform", "qq");
			params.put("pf",session.pf);
			params.put("pfkey",session.pfkey);
			params.put("pay_token",session.pay_token);
			LogUtil.d(LOG_TAG, "pf/openid/platform/"+session.pf+"/"+session.openid+"/qq");
			// Platform and open_id are stored and committed before the URL is built, so they stay
			// set even if requestIdsOauth fails.
			SdkConfig.getInstance().setAttribute("platform", "qq");//设置用户的登录平台为qq
			SdkConfig.getInstance().setAttribute("open_id",session.openid);
			SdkConfig.getInstance().commit();
			requestIdsOauth(params.toString(), callback);
		} catch (JSONException e) {
			if (plugin != null) {
				// Closes the loading bar opened by showLoginView.
				plugin.closeLoadingBar();
			}
			e.printStackTrace();
			if (pluginCallback != null) {
				pluginCallback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, e.getMessage()));
			}
		}
	}

	/**
	 * The host activity must forward its results here. Codes 11101 and 10102 go to loginListener,
	 * 10103 and 10104 go to shareListener, and all other codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11101 || requestCode == 10102) {
			Log.d(LOG_TAG, "-->onActivityResult requestcode: " + requestCode
					+ " resultCode:" + resultCode + ",mTencent:"+tencent+",shareListener:"+loginListener);
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
		
		if (requestCode == 10103 || requestCode == 10104) {
			Log.d(LOG_TAG, "-->onActivityResult requestcode: " + requestCode
					+ " resultCode:" + resultCode + ",mTencent:"+tencent+",shareListener:"+shareListener);
			Tencent.onActivityResultData(requestCode, resultCode, data,
					shareListener);
		}
	}

	/**
	 * This produces a relative "sns/msdkLogin" path whose query is built from the session and
	 * passes it back as the OK result. If a key is missing from msg, ERROR is reported instead.
	 */
	private void requestIdsOauth(String msg, final PluginResultCallback callback) {
		// Starts empty, so the result is a path relative to some base URL.
		String url = "";
		
		String pf="";
    	String openid="";
    	String openkey="";
    	String platform="";
    	String pfkey="";
    	String pay_token="";
		try {
			JSONObject jsonData = new JSONObject(msg);
	    	pf=jsonData.getString("pf");
	    	openid=jsonData.getString("openid");
	    	openkey=jsonData.getString("openkey");
	    	platform=jsonData.getString("platform");
	    	pfkey=jsonData.getString("pfkey");
	    	pay_token=jsonData.getString("pay_token");
			LogUtil.d(LOG_TAG, "requestIdsOauth() pf:" + pf);
		}catch(Exception e){
			if (plugin != null) {
				// Closes the loading bar opened by showLoginView before reporting the failure.
				plugin.closeLoadingBar();
			}
			Log.d(LOG_TAG, "Json exception at requestIdsOauth:" + e);
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, e.getMessage()));
			}
			return;
		}
		// Device identifiers are taken from the SdkConfig context.
		Context context = SdkConfig.getInstance().getContext();
		String udid = DeviceUtils.getUdid(context);
		String nudid = IdentifierUtils.getNudid(context);
		String channelId = SdkConfig.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(context);
		
		LogUtil.d(LOG_TAG, "pf/openid/"+pf+"/"+openid);
		// Values are joined without URL encoding. Two query names differ from the JSON keys: pfkey
		// is sent as pf_key and pay_token as paytoken.
		url += "sns/msdkLogin?udid=" + udid + "&nudid=" + nudid + "&imei="+imei+"&channel_id="
				+ channelId + "&openid=" + openid + "&openkey=" + openkey +"&platform="+platform+"&pf="+pf+"&pf_key="+pfkey+"&paytoken="+pay_token;
		if (callback != null) {
			callback.onHandlePluginResult(new PluginResult(
					PluginResult.ResultCode.OK, url));
		}
	}

	@Override
	public void getSnsToken(Activity activity, String extraInfo, PluginResultCallback callback) {
		// An absent attribute becomes the text null, which takes the cache path. Only the exact
		// text true forces a new login.
		String tencentNeedLogin = String.valueOf(SdkConfig.getInstance().getAttribute("tencentNeedLogin"));
		LogUtil.d(LOG_TAG, "getSnsToken handler:"+callback);
		if (tencentNeedLogin != null && tencentNeedLogin.equals("true")) {
			LogUtil.d(LOG_TAG, "getSnsToken tencentNeedLogin");
			// Passes forceLogout so any valid session is logged out before a new login starts.
			loginByTencentQQ(activity, extraInfo, true, callback);
		} else {
			String cache = CacheUtils.getString(cacheKey);
			if (!TextUtils.isEmpty(cache)) {
				LogUtil.d(LOG_TAG, "getSnsToken cache found");
				try {
					// The cached JSON is read twice: once into the session, including gotTime, and
					// once to set the SDK's token and openid.
					session = new JsonParser().fromJson(cache,
							TencentSession.class);
					initOpenidAndToken(new JSONObject(cache));
					long curTime = System.currentTimeMillis();
					// For example, expires_in of 3600 lets the session be reused for 3,600,000 ms
					// after gotTime.
					long expiresIn = Long.parseLong(session.expires_in);
					// The cached session is reused only while the milliseconds since gotTime stay
					// below expires_in (seconds). A parse failure or an expired session falls through
					// to a fresh login below.
					if ((curTime - session.gotTime) < expiresIn * 1000L) {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("access_token", session.access_token);
						// Unlike the fresh-login result, this TencentSession value is
						// session.toString() rather than the raw response JSON.
						data.put("TencentSession", session.toString());
						data.put("extra_info", extraInfo);
						if (callback != null) {
							callback.onHandlePluginResult(new PluginResult(
									PluginResult.ResultCode.OK, data));
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached when there is no cache, the cached session has expired, or reading the cache
			// threw.
			loginByTencentQQ(activity, extraInfo, false, callback);
		}
	}

	private void loginByTencentQQ(Activity activity, final String extraInfo, boolean forceLogout, final PluginResultCallback callback) {
		// Requires that initWxShare created tencent. Logout happens only when forced and the
		// current session is still valid.
		if (forceLogout && tencent.isSessionValid()) {
			tencent.logout(activity);
		}
		
		Log.i(LOG_TAG, "loginByTencentQQ:"+this.hashCode()+",  mTencent:"+tencent);
		// The SDK delivers the login result to this listener through onActivityResult.
		loginListener = new IUiListener() {

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(
							PluginResult.ResultCode.CANCEL, ""));
				}
			}

			@Override
			public void onError(UiError e) {
				if(callback != null){
					callback.onHandlePluginResult(new PluginResult(
							PluginResult.ResultCode.ERROR, e.errorMessage));
				}
			}

			@Override
			public void onComplete(Object response) {
				TencentSession tencentSession = null;
				try {
					tencentSession = new JsonParser().fromJson(response.toString(),
							TencentSession.class);
					// Stamped with the local clock and written into the cached JSON so getSnsToken
					// can tell how old the session is.
					tencentSession.gotTime = System.currentTimeMillis();
					CacheUtils.putString(cacheKey, new JSONObject(response.toString()).put("gotTime", tencentSession.gotTime).toString());
					// Loads the token and openid into the SDK so that later isSessionValid and
					// getQQToken calls see them.
					initOpenidAndToken(new JSONObject(response.toString()));
					// Assigned only after parsing, caching and token setup all succeed. Any
					// exception reports ERROR with the raw response and the message.
					session = tencentSession;
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onHandlePluginResult(new PluginResult(
								PluginResult.ResultCode.ERROR, response
										.toString()
										+ "----"
										+ e.getLocalizedMessage()));
					}
					return;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("access_token", tencentSession.access_token);
				map.put("TencentSession", response.toString());
				map.put("extra_info", extraInfo);
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(
							PluginResult.ResultCode.OK, map));
				}
			}
		};
		tencent.login(activity, "all", loginListener);
	}
	
	private String createTempImageFile(String imagePath, byte[] image) {
		// Removes any file already at the path before writing.
		deleteImageFile(imagePath);
		if (image == null) {
			return null;
		}
		boolean success;
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(imagePath);
			outputStream.write(image);
			outputStream.flush();
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if(outputStream != null){
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Returns the path only if the write and flush succeeded. A failure while closing is only
		// logged and does not change the result.
		return success ? imagePath : null;
	}

	final void deleteImageFile(String imagePath) {
		// A null or empty path does nothing, and a failed delete is only logged.
		if (imagePath != null && imagePath.length() != 0) {
			File file = new File(imagePath);
			if (file.exists() && !file.delete()) {
				android.util.Log.e(LOG_TAG, imagePath + " delete failed.");
			}
		}
	}
	
	public byte[] compressImage(byte[] image) {
		byte[] newImage = null ;
		if(image != null){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the image dimensions, without allocating pixels. A
			// dimension of -1 means the bytes could not be decoded, and the method returns null.
			opts.inJustDecodeBounds = true;

			final float screenWidth = MAX_IMAGE_WIDTH;
			BitmapFactory.decodeByteArray(image, 0, image.length, opts);
			opts.inJustDecodeBounds = false;
			final int outWidth = opts.outWidth;
			final int outHeight = opts.outHeight;
			if(outWidth == -1 || outHeight == -1){
				newImage = null;
			}else{
				int ratio = 1;
				// The longer side is scaled toward MAX_IMAGE_WIDTH by an integer sample size. For
				// example, 1920x1080 gives ratio 4 and decodes to about 480x270.
				if (outWidth >= outHeight && outWidth > screenWidth) {
					// The ratio is truncated, so a 700-pixel side gives 700/480 = 1.45, becomes 1,
					// and is not downsampled.
					ratio = (int) (opts.outWidth / screenWidth);
				} else if (outWidth < outHeight && outHeight > screenWidth) {
					ratio = (int) (opts.outHeight / screenWidth);
				}
				opts.inSampleSize = (ratio > 0) ? ratio : 1;
				Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, opts);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encodes at full quality first; compressImageQuality then shrinks the result
				// if it is still too large.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				bitmap.recycle();
				newImage = compressImageQuality(baos.toByteArray());
			}
		}
		return newImage;
	}
	
	private byte[] compressImageQuality(byte[] image) {
		// Input under 128 KiB is returned unchanged.
		if (image.length >= MAX_COMPRESSED_BYTES) {
			ByteArrayInputStream input = new ByteArrayInputStream(image);
			Bitmap bitmap = BitmapFactory.decodeStream(input, null, null);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			//第一次压缩
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

			int quality = 100;
			// Each pass re-encodes starting at quality 100, then 90 and so on down to 0, and stops
			// once quality drops below 0. The last output is kept even if it is still over the
			// limit.
			while (output.toByteArray().length >= MAX_COMPRESSED_BYTES) {
				output.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
				quality -= 10;
				if (quality < 0) {
					break;
				}
			}
			image = output.toByteArray();
			try {
				bitmap.recycle();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return image;
	}
	
	@Override
	public String getString(String key) {
		LogUtil.d(LOG_TAG, "getString mResourceManager:"+resourceManager);
		// Depends on initWxShare having created and loaded resourceManager.
		return resourceManager.getString(key);
	}
	
	@Override
	public void getQQUserInfo(final PluginResultCallback callback) {
		LogUtil.d(LOG_TAG, "getQQUserInfo mTencent:"+tencent);
		// This needs a valid session with an openid, otherwise it reports login_first.
		boolean ready = tencent.isSessionValid()
				&& tencent.getQQToken().getOpenId() != null;
		LogUtil.d(LOG_TAG, "getQQUserInfo mTencent.isSessionValid():"+tencent.isSessionValid() + ",mTencent.getQQToken().getOpenId():"+ tencent.getQQToken().getOpenId());
		if (ready) {
			// Replaces the static userInfo on every call and passes the SDK response back
			// unchanged as the OK result.
			userInfo = new UserInfo(appContext, tencent.getQQToken());
			userInfo.getUserInfo(new IUiListener() {

				@Override
				public void onCancel() {
					if (callback != null) {
						callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.CANCEL, getString("cancel")));
					}
				}

				@Override
				public void onError(UiError e) {
					if (callback != null) {
						callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, e.errorMessage));
					}
				}

				@Override
				public void onComplete(Object response) {
					if (callback != null) {
						callback.onHandlePluginResult(new PluginResult(
								PluginResult.ResultCode.OK, response));
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(
						PluginResult.ResultCode.ERROR, getString("login_first")));
			}
		}
	}
	
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// All three keys must be present and non-empty. Otherwise the SDK token and openid are
			// left as they were, and exceptions are swallowed.
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void showLoginView(Activity activity, String message,
			PluginResultCallback callback) {
		if (plugin !=null) {
			// The loading bar shown here is closed in the error branches of loginByTencent and
			// requestIdsOauth.
			plugin.showLoadingBar(activity);
		}
		this.login(activity, message, callback);
	}

	@Override
	public String getFollowersUrl() {
		// This plugin provides no followers, friends or bilateral URL; each of these three getters
		// returns null.
		return null;
	}

	@Override
	public String getFriendsUrl() {
		return null;
	}

	@Override
	public String getBilateralUrl() {
		return null;
	}

	@Override
	public int getLoginType() {
		// Reports the constant 5 as this plugin's login type.
		return LOGIN_TYPE_QQ;
	}

	@Override
	public void getQQUserInfoAutoLogin(final Activity activity, final String extraInfo, final PluginResultCallback callback) {
		LogUtil.d(LOG_TAG, "getQQUserInfo mTencent:"+tencent);
		// Unlike getQQUserInfo, a missing session starts a login instead of failing.
		boolean ready = tencent.isSessionValid()
				&& tencent.getQQToken().getOpenId() != null;
		LogUtil.d(LOG_TAG, "getQQUserInfo mTencent.isSessionValid():"+tencent.isSessionValid() + ",mTencent.getQQToken().getOpenId():"+ tencent.getQQToken().getOpenId());
		if (ready) {
			getUserInfo(callback);
		} else {
			// Records a dlog event before the login UI opens; it is skipped when dlog is absent.
			onSessionStartEvent("casualQQAccessToken");
			showLoginView(activity, extraInfo, new PluginResultCallback() {
				
				@Override
				public void onHandlePluginResult(PluginResult pluginResult) {
					// An OK login result means the SDK token was loaded during getSnsToken, so the
					// user-info request can use it.
					if (pluginResult.getResultCode() == PluginResult.ResultCode.OK) {
						getUserInfo(callback);
					} else {
						if (callback != null) {
							callback.onHandlePluginResult(pluginResult);
						}
					}
				}
			});
		}
	}
	
	final void getUserInfo(final PluginResultCallback callback) {
		// Skips the session check and relies on the caller having ensured a valid token.
		userInfo = new UserInfo(appContext, tencent.getQQToken());
		userInfo.getUserInfo(new IUiListener() {

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.CANCEL, getString("cancel")));
				}
			}

			@Override
			public void onError(UiError e) {
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, e.errorMessage));
				}
			}

			@Override
			public void onComplete(Object response) {
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, response));
				}
			}
		});
	}
	
	private static boolean dlogIsEnable() {
		try {
			// Checks that the dlog class is present without initializing it; if it is missing, the
			// method logs and returns false.
			Class.forName("com.calbedex.v2.CalbeDexV2API", false, TencentUserPlugin.class.getClassLoader());
			return true;
		} catch (Throwable e) {
			LogUtil.e("SkynetDlog", "dlog jar is no found!");
		}
		return false;
	}
	
	public static void onSessionStartEvent(String eventID) {
		if (!dlogIsEnable()) {
			return;
		}
		// Calls the dlog plugin's CustomEvent method with the event id and two empty strings.
		PluginManager.getInstance(null).getPlugin("dlog").invoke("CustomEvent", new Class<?>[] { String.class, String.class, String.class }, new Object[] { eventID, "", "" });
	}

	@Override
	public boolean isSupport() {
		boolean result = true;
		try {
			// Supported only when the SDK class is present and qq_app_id is non-empty; both
			// conditions are logged when missing.
			Class.forName("com.tencent.tauth.Tencent", false, TencentUserPlugin.class.getClassLoader());
		} catch (Throwable e) {
			result = false;
			LogUtil.i("TencentUserPlugin", "tencent opensdk is no found!");
		}
		if (TextUtils.isEmpty(SdkConfig.getInstance().getConfigValue("qq_app_id"))) {
			result = false;
			LogUtil.i("TencentUserPlugin", "tencent qq_app_id is no found!");
		}
		return result;
	}

}
