/*
 * Receives the PluginResult that a payment plug-in hands back.
 */
package com.ixlavik.lib.plugin;

public interface PluginResultHandler {
	void onHandlePluginResult(PluginResult result);
}
