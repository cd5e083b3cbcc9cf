/*
 * A BroadcastReceiver that holds its UserLoginPlugin. onReceive reads neither the context nor the
 * intent, so every broadcast it gets calls resetLogin.
 */
package com.dorribex.android.noui.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts the background login's tries again when the network changes. */
final class NetworkChangeReceiver extends BroadcastReceiver
{
	final UserLoginPlugin plugin;

	NetworkChangeReceiver(UserLoginPlugin plugin)
	{
		this.plugin = plugin;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		plugin.resetLogin();
	}
}
