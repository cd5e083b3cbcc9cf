/*
 * Wraps the Syrira agent and Wizzo for a native game object: it tracks actions and purchases and
 * keeps Syrira's resume and pause in step with the app's activities. The constructor registers the
 * wrapper on the event bus and in ServiceLocator; on API 17 and up it also starts Syrira, sets the
 * Wizzo campaign to "wizzo" and adds lifecycle callbacks. cleanup undoes those registrations and
 * must come last, as it clears the activity. Tracking calls do nothing below API 17 and swallow
 * Syrira exceptions.
 */
package com.zaldelix.cats;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.syrira.sdk.agent.Syrira;
import com.syrira.sdk.log.LogLevel;
import com.syrira.wizzosdk.Wizzo;
import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.threads.IThreadManager;

import org.greenrobot.eventbus.Subscribe;

public class WizzoWrapper
{
	private static final String TAG = "WizzoWrapper";

	private Activity m_activity;
	private long m_nativeInstance;
	/**
	 * Stays null when Syrira is unavailable, which tells cleanup there is nothing to unregister.
	 */
	private Application.ActivityLifecycleCallbacks m_lifecycleCallbacks;

	public static boolean isAvailable()
	{
		// Syrira is used only on API 17 and up, and every Syrira call below checks this first.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public WizzoWrapper(long nativeInstance)
	{
		m_nativeInstance = nativeInstance;

		ServiceLocator.instance().getEventBus().register(this);

		m_activity = ServiceLocator.instance().getActivity();
		// Other code can then get this wrapper from ServiceLocator by its class until cleanup sets
		// the entry back to null.
		ServiceLocator.instance().set(WizzoWrapper.class, this);

		ZLog.taggedError(TAG, "Start");
		if(isAvailable())
		{
			Syrira.init(m_activity.getApplication().getApplicationContext(), LogLevel.INFO);
			Wizzo.getInstance().setCampaign("wizzo");

			// Callbacks registered afterwards don't replay a resume that already happened, so
			// Syrira gets one onResume now.
			Syrira.getInstance().onResume();

			// These callbacks fire for every activity of the application, not just the game
			// activity, until cleanup unregisters them.
			m_activity.getApplication().registerActivityLifecycleCallbacks(m_lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle bundle) {

				}

				@Override
				public void onActivityStarted(Activity activity) {

				}

				@Override
				public void onActivityResumed(Activity activity) {
					Syrira.getInstance().onResume();
				}

				@Override
				public void onActivityPaused(Activity activity) {
					Syrira.getInstance().onPause();
				}

				@Override
				public void onActivityStopped(Activity activity) {

				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

				}

				@Override
				public void onActivityDestroyed(Activity activity) {

				}
			});
		}
	}

	private void runOnGameThread(Runnable runnable)
	{
		IThreadManager threadManager = ServiceLocator.instance().get(IThreadManager.class);
		if(threadManager == null)
			ZLog.taggedError(TAG, "Thread manager is not set.");
		else
			threadManager.runOnGameThread(runnable);
	}

	private void runOnUiThread(Runnable runnable)
	{
		IThreadManager threadManager = ServiceLocator.instance().get(IThreadManager.class);
		if(threadManager == null)
			ZLog.taggedError(TAG, "Thread manager is not set.");
		else
			threadManager.runOnUIThread(runnable);
	}

	public void cleanup()
	{
		// Zeroing the handle, unregistering and clearing the activity happen together; calling
		// cleanup a second time with callbacks set would use the null activity.
		m_nativeInstance = 0L;
		ServiceLocator.instance().getEventBus().unregister(this);
		ServiceLocator.instance().set(WizzoWrapper.class, null);
		if(m_lifecycleCallbacks != null)
			m_activity.getApplication().unregisterActivityLifecycleCallbacks(m_lifecycleCallbacks);
		m_activity = null;
	}

	@Subscribe
	public void onActivityDestroy(GameActivityOnDestroyCalled gameActivityOnDestroyCalled)
	{
		// After the game activity is destroyed no more bus events reach this wrapper, but the
		// ServiceLocator entry and lifecycle callbacks stay until cleanup.
		ServiceLocator.instance().getEventBus().unregister(this);
	}

	public void trackAction(final String actionName)
	{
		if(isAvailable())
		{
			// Exceptions from Syrira are printed and not passed to the caller.
			try
			{
				Syrira.getInstance().trackAction(actionName);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void trackPurchase(final double amount, final String currencyCode, final String contentId, final String productType, final String transactionId)
	{
		if(isAvailable())
		{
			try
			{
				// Passes the five arguments through unchanged and null as the last one.
				Syrira.getInstance().trackPurchase(amount, currencyCode, contentId, productType, transactionId, null);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
