/*
 * Holds one plug-in list entry: the name that PluginManager keys it by and the class it loads.
 */
package com.s1.lib.plugin;

/** One line of the plug-in list: the plug-in's name and the class that implements it. */
public class PluginInfo
{
	public String name;
	public String className;

	public PluginInfo(String name, String className)
	{
		this.name = name;
		this.className = className;
	}
}
