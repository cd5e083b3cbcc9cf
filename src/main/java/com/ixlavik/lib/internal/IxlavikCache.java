/*
 * One shared instance forwards every read and write to the SdkConfig singleton and adds named
 * getters for a few keys. get() alone loads nothing, so code that may run first should call
 * get(Context).
 */
package com.ixlavik.lib.internal;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.SdkConfig;

import java.util.HashMap;

/** The payment SDK's settings and values: the s1 SdkConfig's one store, under the names this SDK uses. */
public class IxlavikCache {
	private static final IxlavikCache s_instance = new IxlavikCache();

	private final SdkConfig config = SdkConfig.getInstance();

	public static IxlavikCache get() {
		return s_instance;
	}

	/** Reads the settings for this app if they are not read yet; an activity becomes the current one. */
	public static IxlavikCache get(Context context) {
		SdkConfig config = s_instance.config;
		// Compares by identity: the first call, or a call from another application context, loads
		// again, while later calls from the same app skip the load.
		if (config.getContext() != context.getApplicationContext()) {
			config.load(context.getApplicationContext());
		}
		// Only an Activity replaces the current activity; other contexts leave it as it is.
		if (context instanceof Activity) {
			config.setActivity((Activity) context);
		}
		return s_instance;
	}

	public String getConfig(String key) {
		return config.getConfigValue(key);
	}

	public Object get(String key) {
		return config.get(key);
	}

	public void put(String key, Object value) {
		config.put(key, value);
	}

	public void commit() {
		config.commit();
	}

	public String getSdkVersion() {
		return getConfig("sdk_version");
	}

	public void setSdkVersion(String version) {
		put("sdk_version", version);
	}

	public String getChannelId() {
		return config.getChannelId();
	}

	public Activity getCurrentActivity() {
		return config.getActivity();
	}

	public Context getApplicationContext() {
		return config.getContext();
	}

	/** One way to pay's settings: the setting payment_config_<name>, a JSON object of texts. */
	public static HashMap<String, String> getPaymentConfig(String name) {
		String json = get().getConfig("payment_config_" + name);
		// Example: the name "mm" reads payment_config_mm; a missing setting gives null, and
		// malformed JSON makes Gson throw JsonSyntaxException.
		return json == null ? null : new Gson().<HashMap<String, String>>fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
	}
}
