package com.dorribex.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

/**
 * Continues a share after a prior step: on OK, its message is passed on to shareWeiXin.
 */
final class ShareCallback2 implements PluginResultHandler {
	final WeixinPlugin plugin;
	final int shareType;
	final Map extras;
	final PluginResultHandler callback;
	ShareCallback2(WeixinPlugin plugingIn,int shareTypeIn, Map extrasIn,PluginResultHandler callbackIn){
		plugin = plugingIn;
		shareType = shareTypeIn;
		extras = extrasIn;
		callback = callbackIn;
	}
	@Override
	public void onHandlePluginResult(PluginResult result) {
		// Any non-OK status, or an exception from shareWeiXin, is reported to callback as a share
		// failure.
		if (result.getStatus() == Status.OK) {
			try {
				plugin.shareWeiXin(shareType, result.getMessage(), false, extras, callback);
			} catch (Exception e) {
				e.printStackTrace();
				plugin.onCallBack(
					callback,
					new PluginResult(Status.ERROR, 
						plugin.getString("weixin_share_status_failure")));
			}
		} else {
			plugin.onCallBack(
				callback,
				new PluginResult(Status.ERROR, 
					plugin.getString("weixin_share_status_failure")));
		}
	}
	
}
