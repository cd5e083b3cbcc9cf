/*
 * Base of sign-in plug-ins that add a token fetch to LoginInterface and set themselves up in init
 * when the plug-in list made no instance of their class.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.Map;

/** A social sign-in plug-in that also hands out its platform's token. */
public abstract class LoginAbstract extends Plugin implements LoginInterface
{
	public abstract void getSnsToken(Activity activity, String extraInfo, PluginResultCallback callback);

	/** The login plug-in's social sign-in sets the plug-in up by reflection; one that the plug-in list created is set up already. */
	public void init(Activity activity, Map<String, Object> map)
	{
		// isInstance matches subclasses too, so any listed instance of this class or a subclass
		// skips the setup.
		if (PluginManager.getInstance(activity).getPlugins(getClass()).isEmpty()) onInitialize(activity.getApplicationContext());
	}
}
