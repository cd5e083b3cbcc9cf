/*
 * Sends share content, given as a map of fields, from an activity, with an optional callback for
 * the result.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultCallback;

import java.util.HashMap;

/** Sharing to QQ. */
public interface QQShareInterface
{
	void sendQQShareMessage(Activity activity, HashMap<String, Object> content);

	void sendQQShareMessage(Activity activity, HashMap<String, Object> content, PluginResultCallback callback);
}
