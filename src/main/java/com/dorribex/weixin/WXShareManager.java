/*
 * Requests a share template from the server with a GET carrying consumer key, channel id and type.
 * The callback parses the JSON, downloads the template's image, writes it as a PNG into the app
 * cache and records the file path in a static field, then answers OK. Plain templates and
 * red-packet templates write separate files and paths, so one never overwrites the other. Any
 * parse, download or write error answers ERROR.
 */
package com.dorribex.weixin;

import android.graphics.Bitmap;

import com.s1.lib.internal.NetworkManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches WeChat share templates (for the timeline, type 1, wt_friends; otherwise wt_session) from the
 * server and saves the template's image to a file: imagePath, or refreshImagePath for a red packet.
 */
final class WXShareManager
{
	/**
	 * Set only after a PNG has been written, and null until the first success. Both are static and
	 * shared by every caller.
	 */
	static String imagePath;
	static String refreshImagePath;

	private static final WXShareManager instance = new WXShareManager();

	static WXShareManager getInstance()
	{
		return instance;
	}

	void requestTemplate(int type, PluginResultCallback callback)
	{
		requestTemplate(type, "sns/wechat_template", callback);
	}

	void requestTemplate(int type, String templateURL, PluginResultCallback callback)
	{
		// Both overloads go through request with refresh false, so plain templates always land in
		// weixin_share.png.
		request(templateURL, params(type), type, false, callback);
	}

	void requestRedPackageTemplate(int rewardType, int amount, PluginResultCallback callback)
	{
		// The reward type doubles as the template type, so it also selects wt_friends (1) or
		// wt_session; amount is added to the common params.
		HashMap<String, Object> params = params(rewardType);
		params.put("amount", amount);
		request("sns/wechat_redbag_template", params, rewardType, true, callback);
	}

	private static HashMap<String, Object> params(int type)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("consumer_key", SdkConfig.getInstance().getConsumerKey());
		params.put("channel_id", SdkConfig.getInstance().getChannelId());
		params.put("type", type);
		return params;
	}

	/** Answers the template once its image is saved. */
	private static void request(String path, HashMap<String, Object> params, final int type, final boolean refresh, final PluginResultCallback callback)
	{
		NetworkManager.request("GET", path, params, 16777216, null, new RequestCallback()
		{
			@Override
			public void onSuccess(Object response)
			{
				try
				{
					// For example, type 1 reads result.wt_friends.img_url, and type 2 reads
					// result.wt_session.img_url.
					JSONObject share = new JSONObject((String) response).getJSONObject("result").getJSONObject(type == 1 ? "wt_friends" : "wt_session");
					// If the loaded image is null, compress throws and the catch reports ERROR.
					Bitmap image = (Bitmap) NetworkManager.loadImage(share.getString("img_url"));
					File file = new File(SdkConfig.getInstance().getContext().getCacheDir(), refresh ? "weixin_share_refresh.png" : "weixin_share.png");
					FileOutputStream out = new FileOutputStream(file);
					image.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					// The path is set after close, so it names a complete file at that moment.
					if (refresh) refreshImagePath = file.getPath();
					else imagePath = file.getPath();
					// OK carries the whole JSON string, not just the chosen template.
					callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, (String) response));
				}
				catch (Exception e)
				{
					// The error text is the exception's toString, such as a JSONException message,
					// not a server detail.
					callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, String.valueOf(e)));
				}
			}

			@Override
			public void onFail(ServerError error)
			{
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error.err_detail));
			}
		});
	}
}
