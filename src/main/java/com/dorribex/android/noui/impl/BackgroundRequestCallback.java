/*
 * Sends both outcomes of the token request into the plugin's accountCallback, so token failures
 * and account failures end in one place.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.TokenTask;

/**
 * The background login's new token: it is saved and the account verified. A failure counts as a
 * failed background login (BackgroundLoginCallback), which may try again.
 */
final class BackgroundRequestCallback implements TokenTask.Callback
{
	final UserLoginPlugin plugin;

	BackgroundRequestCallback(UserLoginPlugin plugin)
	{
		this.plugin = plugin;
	}

	@Override
	public void onTokenReceived(String token, String secret)
	{
		// saveToken runs first so the token is on the plugin when getAccountInfo starts.
		plugin.saveToken(token, secret);
		plugin.getAccountInfo(plugin.accountCallback, true, true);
	}

	@Override
	public void onTokenError(ServerError error)
	{
		plugin.accountCallback.onError(error);
	}
}
