/*
 * Hands the game's calls to the SDK's plug-ins. Lifecycle callbacks fan out through dispatch to
 * every plug-in whose class has a public method of that name and those exact parameter types.
 * Targeted calls go through call, or straight to the "charge" plug-in, and answer through the
 * game's own callback. The init listener is one static field: setInitListener must fill it before
 * initialize runs, or initialize reports nothing. onApplicationCreate asks for the plug-in manager
 * with the Application before any dispatch, because dispatch asks for it without a context and
 * does nothing when it gets null.
 */
package com.ixlavik.single.pack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixlavik.single.pack.notifier.ReportListener;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.HashMap;

/**
 * The channel SDK that the game talks to. It loads the plug-ins and hands each call to the plug-in
 * that does that work; a call whose plug-in is not registered answers through its callback's failure.
 */
public class Whale
{
	public interface WhaleCallBack
	{
		void onSucceeded(String result);

		void onFailed(int code, String error);
	}

	public interface ExitCallback
	{
		void onExitConfirmed();

		void onExitCanceled();
	}

	public interface WhaleCommonListener
	{
		void onSucceed(Object result);

		void onFailed(int code, String error);

		void onCanceled();
	}

	/**
	 * Failure code used when the named plug-in, or in initialize the channel id, is missing; at -1
	 * it cannot clash with the enum ordinals that call reports, which start at 0.
	 */
	static final int NO_PLUGIN = -1;

	/**
	 * A later setInitListener replaces the earlier listener, and null silences initialize's
	 * answer.
	 */
	private static WhaleCallBack sInitListener;

	public static void setInitListener(WhaleCallBack listener)
	{
		sInitListener = listener;
	}

	/** Loads the plug-ins; init succeeds once the SDK's settings name the channel. */
	public static void initialize(Activity activity)
	{
		// The payment SDK starts before the login hands it the account.
		Plugin charge = PluginManager.getInstance(activity).getPlugin("charge");
		// The three trailing arguments go as null, and this step runs even when no init listener
		// is set, before the early return below.
		if (charge != null) charge.invoke("initDskyPay", new Class<?>[] { Activity.class, String.class, String.class, PluginResultCallback.class }, new Object[] { activity, null, null, null });
		if (sInitListener == null) return;
		String channelId = SdkConfig.getInstance().getChannelId();
		// On success the channel id itself is handed back; on failure the code is NO_PLUGIN (-1).
		if (channelId == null) sInitListener.onFailed(NO_PLUGIN, "no channel_id in the SDK settings");
		else sInitListener.onSucceeded(channelId);
	}

	/** The application's start, handed to the plug-ins that set themselves up in the Application. */
	public static void onApplicationCreate(Application application)
	{
		// Must come before dispatch, which asks for the manager without a context and returns at
		// once on null.
		PluginManager.getInstance(application);
		dispatch("onApplicationCreate", new Class<?>[] { Context.class }, application);
	}

	public static void onCreate(Activity activity)
	{
		dispatch("onCreate", new Class<?>[] { Activity.class }, activity);
	}

	public static void onStart(Activity activity)
	{
		dispatch("onStart", new Class<?>[] { Activity.class }, activity);
	}

	public static void onPause(Activity activity)
	{
		dispatch("onPause", new Class<?>[] { Activity.class }, activity);
	}

	public static void onResume(Activity activity)
	{
		dispatch("onResume", new Class<?>[] { Activity.class }, activity);
	}

	public static void onStop(Activity activity)
	{
		dispatch("onStop", new Class<?>[] { Activity.class }, activity);
	}

	public static void onDestroy(Activity activity)
	{
		dispatch("onDestroy", new Class<?>[] { Activity.class }, activity);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		// The activity is not forwarded here, so a plug-in matches only with the exact signature
		// (int, int, Intent).
		dispatch("onActivityResult", new Class<?>[] { int.class, int.class, Intent.class }, requestCode, resultCode, data);
	}

	public static void onNewIntent(Activity activity, Intent intent)
	{
		dispatch("onNewIntent", new Class<?>[] { Intent.class }, intent);
	}

	/** The role report is the channel's own service. */
	public static void reportUserInfo(Activity activity, HashMap<String, String> info, ReportListener listener)
	{
		ChannelService.reportUserInfo(info, listener);
	}

	/** The "charge" plug-in shows the exit dialog; without it nothing confirms the exit. */
	public static void showExit(Activity activity, final ExitCallback callback)
	{
		Plugin charge = PluginManager.getInstance(activity).getPlugin("charge");
		if (charge == null)
		{
			// Without the plug-in the game hears a cancel at once, so it never exits by default.
			callback.onExitCanceled();
			return;
		}
		charge.invoke("showExit", new Class<?>[] { Activity.class, PluginResultCallback.class }, new Object[] { activity, new PluginResultCallback()
		{
			@Override
			public void onHandlePluginResult(PluginResult result)
			{
				// Any status other than OK counts as a cancel, not only an explicit one.
				if (result.getStatus() == PluginResult.ResultCode.OK) callback.onExitConfirmed();
				else callback.onExitCanceled();
			}
		} });
	}

	/** Calls the method on every plug-in that has it; the payment SDK's own plug-ins hear it from the SDK ("charge"). */
	private static void dispatch(String method, Class<?>[] types, Object... args)
	{
		PluginManager manager = PluginManager.getInstance(null);
		if (manager == null) return;
		for (Plugin plugin : manager.getPlugins(Plugin.class))
		{
			// Plug-ins of the com.ixlavik.lib Plugin type are skipped even when they have the
			// method.
			if (plugin instanceof com.ixlavik.lib.plugin.interfaces.Plugin) continue;
			try
			{
				// getMethod finds public methods, inherited ones included, but only with exactly
				// these parameter types; a plug-in whose onPause takes a Context does not match
				// the Activity type asked for, so it is skipped.
				plugin.getClass().getMethod(method, types);
			}
			catch (NoSuchMethodException e)
			{
				continue;
			}
			// Each matching plug-in is invoked in the order that getPlugins returns them.
			plugin.invoke(method, types, args);
		}
	}

	/** Calls the named plug-in's method with a callback that answers the WhaleCallBack. */
	static void call(Activity activity, String name, String method, Class<?>[] types, Object[] args, final WhaleCallBack callback)
	{
		Plugin plugin = PluginManager.getInstance(activity).getPlugin(name);
		if (plugin == null)
		{
			callback.onFailed(NO_PLUGIN, "plug-in " + name + " is not registered");
			return;
		}
		// The callback is appended as the last argument, so types must already end with
		// PluginResultCallback and hold one more entry than args; for example, args {activity}
		// needs types {Activity, PluginResultCallback}.
		Object[] withCallback = new Object[args.length + 1];
		System.arraycopy(args, 0, withCallback, 0, args.length);
		withCallback[args.length] = new PluginResultCallback()
		{
			@Override
			public void onHandlePluginResult(PluginResult result)
			{
				// A non-OK status is reported with its enum ordinal as the code and the plug-in's
				// message as the error text.
				if (result.getStatus() == PluginResult.ResultCode.OK) callback.onSucceeded(result.getMessage());
				else callback.onFailed(result.getStatus().ordinal(), result.getMessage());
			}
		};
		plugin.invoke(method, types, withCallback);
	}
}
