/*
 * Receives the PluginResult that a plug-in produces for a call that was given this callback.
 */
package com.s1.lib.plugin;

public interface PluginResultCallback
{
	void onHandlePluginResult(PluginResult result);
}
