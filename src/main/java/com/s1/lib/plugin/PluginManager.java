/*
 * Reads the plug-in list once, creates each named class and calls its onInitialize, keeping the
 * entries and the plug-ins in list order. The first getInstance with a non-null context does the
 * loading under the class lock; later calls only record the activity if one is passed. A missing
 * list leaves no plug-ins, and a class that fails to load or set up is logged and skipped while
 * the rest go on.
 */
package com.s1.lib.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.internal.SdkConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates and initialises the plug-ins named in the asset plugin_list.properties ("name=class", one a
 * line) on the first call that gives a context, and hands them out by name.
 */
public class PluginManager
{
	private static final String TAG = "PluginManager";
	static final String PLUGIN_LIST = "plugin_list.properties";

	private static PluginManager s_instance;

	private final Map<String, PluginInfo> infos = new LinkedHashMap<String, PluginInfo>();
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

	public static synchronized PluginManager getInstance(Context context)
	{
		// Every call with an activity hands it to SdkConfig, whether or not loading happens.
		if (context instanceof Activity) SdkConfig.getInstance().setActivity((Activity) context);
		if (s_instance == null && context != null)
		{
			s_instance = new PluginManager();
			s_instance.load(context.getApplicationContext());
		}
		return s_instance;
	}

	private void load(Context context)
	{
		SdkConfig.getInstance().load(context);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(PLUGIN_LIST), "UTF-8")))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				int eq = line.indexOf('=');
				// A line whose trimmed text starts with # or that has no = is skipped; a repeated
				// name replaces the earlier class but keeps the first position.
				if (line.trim().startsWith("#") || eq < 0) continue;
				PluginInfo info = new PluginInfo(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				infos.put(info.name, info);
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "no plug-in list", e);
		}
		for (PluginInfo info : infos.values())
		{
			try
			{
				Class<?> type = Class.forName(info.className);
				Plugin plugin;
				try
				{
					// Needs a public no-argument constructor; without one, a public static
					// getInstance is called.
					plugin = (Plugin) type.getConstructor().newInstance();
				}
				catch (NoSuchMethodException e)
				{
					// A singleton plug-in: its constructor is private.
					plugin = (Plugin) type.getMethod("getInstance").invoke(null);
				}
				// Stored before onInitialize, so a plug-in whose setup throws stays registered.
				plugins.put(info.name, plugin);
				plugin.onInitialize(context);
			}
			catch (Exception e)
			{
				Log.e(TAG, "plug-in " + info.name + " not loaded", e);
			}
		}
	}

	public Plugin getPlugin(String name)
	{
		return plugins.get(name);
	}

	/** The plug-ins that are of the given type, in the list's order. */
	public List<Plugin> getPlugins(Class<?> type)
	{
		List<Plugin> found = new ArrayList<Plugin>();
		for (Plugin plugin : plugins.values())
		{
			if (type.isInstance(plugin)) found.add(plugin);
		}
		return found;
	}

	public PluginInfo getPluginInfo(String name)
	{
		return infos.get(name);
	}

	/** Forgets every plug-in, so that the next getInstance with a context loads the list again. */
	public static synchronized void reset()
	{
		s_instance = null;
	}
}
