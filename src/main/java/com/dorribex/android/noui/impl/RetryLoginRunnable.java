/*
 * A Runnable whose run makes one call to backgroundLogin on the plugin it holds.
 */
package com.dorribex.android.noui.impl;

/** One try of the background login; queued again by retryBgLogin after a failure. */
final class RetryLoginRunnable implements Runnable
{
	final UserLoginPlugin plugin;

	RetryLoginRunnable(UserLoginPlugin plugin)
	{
		this.plugin = plugin;
	}

	@Override
	public void run()
	{
		plugin.backgroundLogin();
	}
}
