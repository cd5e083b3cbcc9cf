package com.s1.lib.plugin;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

/**
 * A plug-in that PluginManager creates from the plug-in list and initialises once. Other parts call
 * its public methods by name through invoke.
 */
public abstract class Plugin
{
	protected abstract void onInitialize(Context context);

	/** Calls this plug-in's public method of that name and parameter types. */
	public Object invoke(String method, Class<?>[] types, Object[] args)
	{
		try
		{
			return getClass().getMethod(method, types).invoke(this, args);
		}
		catch (InvocationTargetException e)
		{
			throw new RuntimeException(method, e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(method, e);
		}
	}
}
