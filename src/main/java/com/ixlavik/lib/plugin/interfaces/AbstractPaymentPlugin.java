/*
 * Base class for the ways to pay: subclasses must supply pay and isEnabled, and may override the
 * defaults for filtering, readiness, channel, order point and resume.
 */
package com.ixlavik.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import com.ixlavik.lib.bean.PaymentMethod;
import com.ixlavik.lib.internal.IxlavikCache;
import com.ixlavik.lib.internal.ResourceManager;
import com.ixlavik.lib.plugin.PluginResultHandler;

import java.util.HashMap;

/** A way to pay: the payment frame asks whether it is there (isEnabled, shouldFilter) and hands it the pay parameters. */
public abstract class AbstractPaymentPlugin extends Plugin {
	private ResourceManager resources;

	public abstract void pay(HashMap<String, Object> payParams, PluginResultHandler handler);

	public abstract boolean isEnabled();

	public boolean shouldFilter(HashMap<String, Object> payConfig) {
		// By default, a way to pay is never filtered out.
		return false;
	}

	public boolean isInitialized() {
		// By default, a plug-in reports itself as ready.
		return true;
	}

	/** The carrier's pay channel, for plug-ins that have one. */
	public String getPayChannelId() {
		return null;
	}

	/** The point of the pay flow at which this way to pay has its order created; 1 unless the plug-in says otherwise. */
	public int getCreateOrderPoint(PaymentMethod method) {
		return 1;
	}

	public void onResume(Activity activity) {
	}

	/** The SDK's strings, in the asset ixlavik/resouce/values.xml. */
	@Override
	public ResourceManager getResourceManager() {
		// Built once per plug-in instance on first use; the path is added before commit so that
		// load reads it.
		if (resources == null) {
			resources = new ResourceManager(getApplicationContext());
			resources.addStringPath("ixlavik/resouce", "string", "values.xml");
			resources.commit();
		}
		return resources;
	}

	public Context getApplicationContext() {
		// Comes from whatever context IxlavikCache last loaded the settings for.
		return IxlavikCache.get().getApplicationContext();
	}
}
