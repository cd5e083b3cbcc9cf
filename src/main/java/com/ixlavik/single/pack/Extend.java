/*
 * Forwards each call to a channel plug-in by name through Whale.call, packing message fields into
 * a HashMap; only the questionnaire calls go to ChannelService instead.
 */
package com.ixlavik.single.pack;

import android.app.Activity;

import com.ixlavik.single.pack.interfaces.IChannel;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.HashMap;

/** The channel SDK's further calls: payment prediction, WeChat and QQ sharing, the questionnaire. */
public class Extend
{
	public static String getChannelId(Activity activity)
	{
		// Read from the SdkConfig singleton.
		return SdkConfig.getInstance().getChannelId();
	}

	public static void getPredictPayment(Activity activity, String payMethodId, Whale.WhaleCallBack callback)
	{
		// The type list ends with PluginResultCallback while the argument array holds only
		// payMethodId; the callback travels as Whale.call's last argument.
		Whale.call(activity, "charge", "getPredictPayment", new Class<?>[] { String.class, PluginResultCallback.class }, new Object[] { payMethodId }, callback);
	}

	public static void openMiniObject(Activity activity, IChannel.WeixinMessage message, Whale.WhaleCallBack callback)
	{
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Only the path and the program type are sent; these map keys are what the weixin
		// plug-in's openMiniObject receives, so renaming one changes its input.
		data.put("KEY_MINIObjectPath", message.miniObjectPath);
		data.put("KEY_MiniprogramType", message.miniprogramType);
		Whale.call(activity, "weixin", "openMiniObject", new Class<?>[] { HashMap.class, PluginResultCallback.class }, new Object[] { data }, callback);
	}

	public static void sendWeixinMessage(Activity activity, IChannel.WeixinMessage message, Whale.WhaleCallBack callback)
	{
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("msg_type", message.msgType);
		data.put("share_type", message.msgShareType);
		data.put("title", message.msgTitle);
		data.put("desc", message.msgDescription);
		data.put("text", message.fieldText);
		data.put("imageBYTE", message.image);
		data.put("web_url", message.webUrl);
		// The share sends the mini program path but not its type, unlike openMiniObject.
		data.put("KEY_MINIObjectPath", message.miniObjectPath);
		Whale.call(activity, "weixin", "sendWeixinMessage", new Class<?>[] { HashMap.class, PluginResultCallback.class }, new Object[] { data }, callback);
	}

	public static void sendQQShareMessage(Activity activity, IChannel.QQShareMessage message, Whale.WhaleCallBack callback)
	{
		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("msg_type", message.msgType);
		content.put("title", message.msgTitle);
		content.put("summary", message.msgSummary);
		content.put("image", message.msgImage);
		content.put("appName", message.msgAppName);
		content.put("share_to", message.shareTo);
		// Here the activity is also the first argument of sendQQShareMessage, ahead of the map.
		Whale.call(activity, "qq", "sendQQShareMessage", new Class<?>[] { Activity.class, HashMap.class, PluginResultCallback.class }, new Object[] { activity, content }, callback);
	}

	/** The questionnaire is the channel's own service. */
	public static void showQuestionnaireView(Activity activity, String extData, Whale.WhaleCommonListener listener)
	{
		// There is no plug-in lookup here; extData and the listener go straight to ChannelService.
		ChannelService.showQuestionnaire(extData, listener);
	}

	public static void isShowQuestionnaireView(Activity activity, Whale.WhaleCallBack callback)
	{
		ChannelService.isShowQuestionnaire(callback);
	}
}
