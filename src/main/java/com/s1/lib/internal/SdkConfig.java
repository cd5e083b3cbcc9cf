/*
 * Holds the SDK's settings in one process-wide Properties store. load must run first: it keeps the
 * context, reads the bundled properties asset and lays the saved preferences over it. It then
 * fills ServerConfig, SdkSettings and Config.IMG_SAVE_DIR from the result. Accessors read the
 * store and put writes it in memory. save writes only the keys that put touched to the
 * "sdk_config" preferences, so they return on the next load.
 */
package com.s1.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.s1.lib.config.Config;
import com.s1.lib.config.SdkSettings;
import com.s1.lib.config.ServerConfig;
import com.s1.lib.utils.DeviceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The SDK's settings: one store, read from the asset sdk_config.properties when the plug-ins load, then
 * from what save/commit kept (preferences "sdk_config"). Every accessor reads and writes that store.
 */
public class SdkConfig
{
	static final String CONFIG = "sdk_config.properties";

	/**
	 * Created eagerly; both getInstance overloads return it and ignore any context.
	 */
	private static final SdkConfig s_instance = new SdkConfig();

	private final Properties store = new Properties();
	/** The keys that put wrote: what save keeps. */
	private final Set<String> written = new HashSet<String>();
	/**
	 * Null until load, so prefs and save throw NullPointerException before it runs.
	 */
	private Context context;
	/**
	 * A weak reference, so the stored activity can be collected, after which getActivity returns
	 * null.
	 */
	private WeakReference<Activity> activity = new WeakReference<Activity>(null);

	public static SdkConfig getInstance()
	{
		return s_instance;
	}

	public static SdkConfig getInstance(Context context)
	{
		return s_instance;
	}

	public synchronized void load(Context context)
	{
		this.context = context;
		// Clearing first makes load a full reload, so keys that were put but never saved are
		// dropped.
		store.clear();
		written.clear();
		try (InputStream in = context.getAssets().open(CONFIG))
		{
			store.load(in);
		}
		catch (IOException e)
		{
			// A missing asset is logged, and loading goes on with the saved values only.
			Log.e("SdkConfig", "no " + CONFIG, e);
		}
		// Saved preferences are laid over the asset, so a value kept by save wins over the bundled
		// one for the same key.
		store.putAll(prefs().getAll());
		ServerConfig.baseUrl = getConfigValue("server_base_url");
		// The value is read as text and must be a whole number; a missing key gives 0, and any
		// other text throws NumberFormatException.
		ServerConfig.environment = Integer.parseInt(store.getProperty("server_environment", "0"));
		SdkSettings.SERVER_MODE = Integer.parseInt(store.getProperty("server_mode", "0"));
		SdkSettings.DEBUG = Boolean.parseBoolean(getConfigValue("debug"));
		// The share image folder sits under the app's cache dir; mkdirs does nothing when the
		// folder already exists.
		File images = new File(context.getCacheDir(), "share");
		images.mkdirs();
		Config.IMG_SAVE_DIR = images.getPath() + "/";
	}

	private SharedPreferences prefs()
	{
		return context.getSharedPreferences("sdk_config", 0);
	}

	public Context getContext()
	{
		return context;
	}

	public Activity getActivity()
	{
		return activity.get();
	}

	public void setActivity(Activity activity)
	{
		this.activity = new WeakReference<Activity>(activity);
	}

	public Object get(String key)
	{
		// Values are Strings from the asset, preference types such as Boolean after a load, or
		// whatever put stored.
		return store.get(key);
	}

	/** A null value removes the key. */
	public synchronized void put(String key, Object value)
	{
		written.add(key);
		// Properties is a Hashtable, which rejects null values, hence the removal; the key stays
		// in written so that save removes it from the preferences too.
		if (value == null) store.remove(key);
		else store.put(key, value);
	}

	public Object getAttribute(String key)
	{
		return get(key);
	}

	public void setAttribute(String key, Object value)
	{
		put(key, value);
	}

	public Object getValue(String key)
	{
		return get(key);
	}

	public Object getProperty(String key)
	{
		return get(key);
	}

	public String getConfigValue(String key)
	{
		Object value = get(key);
		// Any stored value is turned into text, so Boolean true gives "true".
		return value == null ? null : value.toString();
	}

	public String getString(String key)
	{
		return getConfigValue(key);
	}

	/** Keeps the values that put wrote across starts (Booleans as Booleans, maps not, the rest as text). */
	public synchronized void save()
	{
		SharedPreferences.Editor editor = prefs().edit();
		// Only keys written since the last load are saved; a value put as 5 is kept as "5" and
		// comes back as a String after the next load.
		for (String key : written)
		{
			Object value = store.get(key);
			// Map values are neither written nor removed, so the preferences keep any older value
			// under that key.
			if (value == null) editor.remove(key);
			else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
			else if (!(value instanceof Map)) editor.putString(key, value.toString());
		}
		// commit writes synchronously on this thread; written is not cleared, so later saves write
		// these keys again.
		editor.commit();
	}

	public void commit()
	{
		save();
	}

	public String getChannelId()
	{
		// A cast rather than toString, so a non-String value such as a saved Boolean throws
		// ClassCastException; a missing key gives null.
		return (String) get("channel_id");
	}

	public String getAppKey()
	{
		return getConfigValue("app_key");
	}

	public String getConsumerKey()
	{
		return getConfigValue("consumer_key");
	}

	public String getConsumerSecret()
	{
		return getConfigValue("consumer_secret");
	}

	public String getAccountChannel()
	{
		return getConfigValue("account_channel");
	}

	public String getAccountExtension()
	{
		return getConfigValue("account_extension");
	}

	public String getNudid()
	{
		return DeviceUtil.getNudid(context);
	}

	public String getUdid()
	{
		return DeviceUtil.getUdid(context);
	}

	/** Closes the current activity and ends the process. */
	public void exit(long code)
	{
		if (getActivity() != null) getActivity().finish();
		// finish only asks the activity to close; the process is then killed at once, so the
		// activity's later lifecycle callbacks may not run.
		Process.killProcess(Process.myPid());
	}
}
