package com.s1.lib.internal;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The SDK's settings: one store, read from the asset sdk_config.properties when the plug-ins load. */
public class SdkConfig
{
	static final String CONFIG = "sdk_config.properties";

	private static final SdkConfig s_instance = new SdkConfig();

	private final Properties store = new Properties();
	private Context context;

	public static SdkConfig getInstance()
	{
		return s_instance;
	}

	public void load(Context context)
	{
		this.context = context;
		try (InputStream in = context.getAssets().open(CONFIG))
		{
			store.load(in);
		}
		catch (IOException e)
		{
			Log.e("SdkConfig", "no " + CONFIG, e);
		}
	}

	public Context getContext()
	{
		return context;
	}

	public Object get(String key)
	{
		return store.get(key);
	}

	public String getChannelId()
	{
		return (String) get("channel_id");
	}
}
