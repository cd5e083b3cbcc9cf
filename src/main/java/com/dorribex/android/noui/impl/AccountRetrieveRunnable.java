/*
 * A Runnable that holds its UserLoginPlugin; run only calls closeLoadingBar on that plugin.
 */
package com.dorribex.android.noui.impl;

/** Runs on the main thread once an account is retrieved: the loading bar goes. */
final class AccountRetrieveRunnable implements Runnable
{
	final UserLoginPlugin plugin;

	AccountRetrieveRunnable(UserLoginPlugin plugin)
	{
		this.plugin = plugin;
	}

	@Override
	public void run()
	{
		plugin.closeLoadingBar();
	}
}
