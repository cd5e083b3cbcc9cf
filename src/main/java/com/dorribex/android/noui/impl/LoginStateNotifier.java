/*
 * A Runnable for one listener. run casts the PluginModule to OnLoginListener, so a module that
 * does not implement it throws ClassCastException; otherwise the plugin's current activity is
 * passed to it.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.plugin.interfaces.PluginModule;
import com.s1.lib.plugin.leisure.interfaces.OnLoginListener;

/** Tells one OnLoginListener plug-in that the user logged in. */
final class LoginStateNotifier implements Runnable
{
	final UserLoginPlugin plugin;
	final PluginModule listener;

	LoginStateNotifier(UserLoginPlugin plugin, PluginModule listener)
	{
		this.plugin = plugin;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		((OnLoginListener) listener).onUserLoggedIn(plugin.getActivity());
	}
}
