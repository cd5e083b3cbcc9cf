/*
 * Continues a URL share once a Weixin request answers: a successful reply's open_id is appended to
 * the URL and stored as web_url in the params map before the plugin sends the message, while
 * failures, unparsable replies and cancellations go to the caller's callback.
 */
package com.dorribex.weixin;

import android.text.TextUtils;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.ResultCode;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

final class ShareUrlCallback implements WeixinRequest.Listener {
	final WeixinPlugin plugin;
	final String url;
	final HashMap params;
	final PluginResultCallback callback;
	ShareUrlCallback(WeixinPlugin plugingIn, String  urlIn, HashMap paramsIn, PluginResultCallback callbackIn){
		plugin = plugingIn;
		url = urlIn;
		params = paramsIn;
		callback = callbackIn;
	}
	@Override
	public void onSuccess(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String openid = json.getString("open_id");
			LogUtil.i("WeixinPlugin", "weixin_msg_url:" + this.url + "&openid=" + openid);
			if (!TextUtils.isEmpty(url)) {
				// This writes into the map the constructor received, so the caller's own params
				// object gains web_url.
				params.put("web_url", url + "&openid=" + openid);
				plugin.sendWeixinMessage(params, callback);
			}
		} catch (Exception e) {
			// A reply without open_id or with bad JSON ends here as a failure.
			plugin.onCallBack(callback, new PluginResult(ResultCode.ERROR, plugin
					.getString("weixin_share_status_failure")));
		}
	}
	@Override
	public void onFailure(String response) {
		plugin.onCallBack(callback, new PluginResult(ResultCode.ERROR,
				plugin.getString("weixin_share_status_failure")));
	}
	@Override
	public void onCancel(String response) {
		plugin.onCallBack(callback, new PluginResult(ResultCode.CANCEL,response));
	}
}
