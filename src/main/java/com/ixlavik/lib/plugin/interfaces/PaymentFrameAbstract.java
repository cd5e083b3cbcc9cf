/*
 * The frame must be a Plugin subclass so that PluginManager.getFrame can find it by name.
 */
package com.ixlavik.lib.plugin.interfaces;

import java.util.Map;

/** The payment frame: it knows each way to pay's settings by its pay type id (37: MM, appId and appKey). */
public abstract class PaymentFrameAbstract extends Plugin {
	public abstract Map<String, Object> getPayConfig(int payTypeId);
}
