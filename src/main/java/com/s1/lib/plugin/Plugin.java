/*
 * Base of every plug-in. Subclasses are set up through onInitialize and expose public methods that
 * callers reach by name through invoke. The UI helpers post their work to the main thread, so the
 * loading bar is only read and written there, and showLoadingBar closes any open bar before it
 * shows a new one. Resource lookups go through getResourceManager, which subclasses replace to
 * supply their own.
 */
package com.s1.lib.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.interfaces.PluginModule;

import java.lang.reflect.InvocationTargetException;

/**
 * A plug-in that PluginManager creates from the plug-in list and initialises once. Other parts call
 * its public methods by name through invoke.
 */
public abstract class Plugin implements PluginModule
{
	private ProgressDialog loadingBar;

	protected abstract void onInitialize(Context context);

	/** Calls this plug-in's public method of that name and parameter types. */
	public Object invoke(String method, Class<?>[] types, Object[] args)
	{
		try
		{
			// getMethod finds public methods only, inherited ones included, and the types must
			// match the declared parameter types exactly.
			return getClass().getMethod(method, types).invoke(this, args);
		}
		catch (InvocationTargetException e)
		{
			// The exception thrown inside the called method is unwrapped, so callers see the
			// plug-in's own error, with the method name as the message.
			throw new RuntimeException(method, e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(method, e);
		}
	}

	/** Runs the runnable on the main thread. */
	public void post(Runnable runnable)
	{
		// A new main-looper Handler on each call; the runnable is queued and runs after post
		// returns, even when post is called on the main thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void makeToast(final String text)
	{
		post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(SdkConfig.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showLoadingBar(final Activity activity)
	{
		post(new Runnable()
		{
			public void run()
			{
				closeLoadingBar();
				// An indeterminate dialog with no title and no message.
				loadingBar = ProgressDialog.show(activity, null, null, true);
			}
		});
	}

	public void closeLoadingBar()
	{
		post(new Runnable()
		{
			public void run()
			{
				if (loadingBar != null) loadingBar.dismiss();
				loadingBar = null;
			}
		});
	}

	/** The plug-in's own resources; none unless it loads some. */
	public ResourceManager getResourceManager()
	{
		return null;
	}

	public String getString(String name)
	{
		return getResourceManager().getString(name);
	}

	public Drawable getDrawable(String name)
	{
		return getResourceManager().getDrawable(name);
	}
}
