/*
 * Base of a messaging plug-in. It covers capability checks, the sign-in token and user info, share
 * count, red packets, opening a mini program and several forms of message sending, and each
 * request reports through a callback. Its init sets the plug-in up only when the plug-in list did
 * not already create an instance of its class.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.HashMap;
import java.util.Map;

/** The WeChat plug-in: shares, red packets, the mini program and sign-in. */
public abstract class WeixinAbstract extends Plugin
{
	public abstract boolean isWeixinTimelineSupported();

	public abstract boolean isWXAppInstalled();

	public abstract void getWXUserInfo(PluginResultCallback callback);

	public abstract void getWeixinLoginAccessToken(PluginResultCallback callback);

	public abstract void sendWXRedPackageMessage(int rewardType, int amount, PluginResultCallback callback);

	public abstract void getWeixinShareCount(PluginResultCallback callback);

	public abstract void openMiniObject(HashMap<String, Object> data, PluginResultCallback callback);

	public abstract void sendWeixinMessage(PluginResultCallback callback);

	public abstract void sendWeixinMessage(HashMap<String, Object> data, PluginResultCallback callback);

	public abstract void sendWeixinMessage(int type, Map<String, Object> data, PluginResultCallback callback);

	public abstract void sendWeixinMessage(int type, String templateURL, Map<String, Object> extraData, PluginResultCallback callback);

	/** The login plug-in's social sign-in sets the plug-in up by reflection; one that the plug-in list created is set up already. */
	public void init(Activity activity, Map<String, Object> map)
	{
		// isInstance matches subclasses too, so a listed subclass also skips setup; passing the
		// activity to getInstance also records it in SdkConfig.
		if (PluginManager.getInstance(activity).getPlugins(getClass()).isEmpty()) onInitialize(activity.getApplicationContext());
	}
}
