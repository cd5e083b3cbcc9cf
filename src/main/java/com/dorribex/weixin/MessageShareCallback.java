/*
 * The second step of a share: it receives template text from a prior request and hands the filled
 * result, with shareType and extras, to WeixinPlugin.shareWeiXin, which then answers callback.
 */
package com.dorribex.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.ResultCode;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.Map;

/**
 * Continues a share after a prior step: on OK, its message (#playerId# filled) is passed on to shareWeiXin.
 */
final class MessageShareCallback implements PluginResultCallback {
	final WeixinPlugin plugin;
	final int shareType;
	final Map extras;
	final PluginResultCallback callback;
	MessageShareCallback(WeixinPlugin plugingIn,int shareTypeIn, Map extrasIn,PluginResultCallback callbackIn){
		plugin = plugingIn;
		shareType = shareTypeIn;
		extras = extrasIn;
		callback = callbackIn;
	}
	@Override
	public void onHandlePluginResult(PluginResult result) {
		// Any non-OK status, or an exception from shareWeiXin, is reported to callback as a share
		// failure.
		if (result.getStatus() == ResultCode.OK) {
			try {
				// extras serve twice: to fill placeholders such as #playerId# and as the share's
				// extra data. Failures go through onCallBack rather than straight to callback.
				plugin.shareWeiXin(shareType, plugin.parserTemplate(extras, result.getMessage()), false, extras, callback);
			} catch (Exception e) {
				e.printStackTrace();
				plugin.onCallBack(
					callback,
					new PluginResult(ResultCode.ERROR, 
						plugin.getString("weixin_share_status_failure")));
			}
		} else {
			plugin.onCallBack(
				callback,
				new PluginResult(ResultCode.ERROR, 
					plugin.getString("weixin_share_status_failure")));
		}
	}
	
}
