/*
 * Wraps the s1 PluginManager and hands out only plug-ins that extend this SDK's Plugin class,
 * dropping the rest.
 */
package com.ixlavik.lib.plugin;

import android.content.Context;

import com.ixlavik.lib.plugin.interfaces.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment SDK's plug-ins and frames (e.g. "payment") among those that the s1 PluginManager creates from
 * the plug-in list.
 */
public class PluginManager {
	private final com.s1.lib.plugin.PluginManager plugins;

	private PluginManager(com.s1.lib.plugin.PluginManager plugins) {
		this.plugins = plugins;
	}

	/** Null until a first call with a context has created the plug-ins. */
	public static PluginManager getInstance(Context context) {
		com.s1.lib.plugin.PluginManager plugins = com.s1.lib.plugin.PluginManager.getInstance(context);
		// A new wrapper is made on each call; nothing is cached here.
		return plugins == null ? null : new PluginManager(plugins);
	}

	public Plugin getPlugin(String name) {
		com.s1.lib.plugin.Plugin plugin = plugins.getPlugin(name);
		// Returns null both when no plug-in has the name and when the plug-in found is an s1
		// plug-in of another class.
		return plugin instanceof Plugin ? (Plugin) plugin : null;
	}

	public Plugin getFrame(String name) {
		// Frames are looked up by name in the same way as plug-ins.
		return getPlugin(name);
	}

	public List<Plugin> getPlugins(Class<?> type) {
		// Always returns a new list, which is empty when nothing matches.
		List<Plugin> found = new ArrayList<Plugin>();
		for (com.s1.lib.plugin.Plugin plugin : plugins.getPlugins(type)) {
			if (plugin instanceof Plugin) {
				found.add((Plugin) plugin);
			}
		}
		return found;
	}
}
