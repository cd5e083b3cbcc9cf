package com.s1.lib.plugin.interfaces;

/** What PluginManager hands out: every Plugin is one. */
public interface PluginModule
{
}
