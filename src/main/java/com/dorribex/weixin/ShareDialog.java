/*
 * Shows a list dialog with two share targets, whose labels come from the resource manager's
 * strings, and passes the chosen one to WeixinPlugin.sendSnsWeixinMessage. Backing out of the
 * dialog answers the caller's callback with CANCEL instead.
 */
package com.dorribex.weixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

/** Lets the player share the server's template to a chat or the timeline. */
final class ShareDialog
{
	private final WeixinPlugin plugin;
	private final Activity activity;
	private final ResourceManager resourceManager;
	private final PluginResultCallback callback;

	ShareDialog(WeixinPlugin plugin, Activity activity, ResourceManager resourceManager, PluginResultCallback callback)
	{
		this.plugin = plugin;
		this.activity = activity;
		this.resourceManager = resourceManager;
		this.callback = callback;
	}

	void show()
	{
		// Item order matters: position 0 is the chat (session) entry and position 1 is the
		// timeline entry, and the click handler maps them by index.
		String[] targets = { resourceManager.getString("weixin_share_session"), resourceManager.getString("weixin_share_timeline") };
		new AlertDialog.Builder(activity).setItems(targets, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Maps the list position to a share type: position 1 (the timeline entry) passes
				// 1, and position 0 passes 2.
				plugin.sendSnsWeixinMessage(callback, which == 1 ? 1 : 2);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// A cancel (back key or a touch outside) answers the callback directly, not
				// through plugin.onCallBack. Choosing an item dismisses the dialog without firing
				// this listener.
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.CANCEL));
			}
		}).show();
	}
}
