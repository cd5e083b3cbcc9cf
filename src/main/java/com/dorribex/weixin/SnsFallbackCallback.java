/*
 * Adds nothing to SnsTemplateCallback: it passes plugin, callback and type straight to the parent,
 * so its share behaves identically.
 */
package com.dorribex.weixin;

import com.s1.lib.plugin.PluginResultCallback;

/** The chat template's share: the same as SnsTemplateCallback's. */
final class SnsFallbackCallback extends SnsTemplateCallback
{
	SnsFallbackCallback(WeixinPlugin plugin, PluginResultCallback callback, int type)
	{
		super(plugin, callback, type);
	}
}
