/*
 * Works in a fixed order on the posting thread. The three settings are committed to IxlavikCache
 * before the company config is read and the plug-ins are created, and then the current activity is
 * recorded. sHasInitializingDone is set before the database move and the app-init listeners run,
 * so those steps see the SDK as started. Only the completion call is posted to the main handler,
 * and a null listener is skipped.
 */
package com.ixlavik.android;

import android.app.Activity;

import com.ixlavik.android.frame.ui.IxlavikActivity;
import com.ixlavik.lib.internal.IxlavikCache;
import com.ixlavik.lib.plugin.PluginManager;

/**
 * Starts the SDK: the settings go into IxlavikCache, the plug-ins are created, and once the
 * database is moved and every OnAppInitListener is told, the game hears that init is complete.
 */
class InitTask implements Runnable {
    final Activity activity;
    final IxlavikSettings settings;
    final Ixlavik.IxlavikInterface listener;

    InitTask(Activity activity, IxlavikSettings settings, Ixlavik.IxlavikInterface listener) {
        this.activity = activity;
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    public void run() {
        IxlavikCache cache = IxlavikCache.get(activity);
        cache.put("consumer_key", settings.consumerKey);
        cache.put("consumer_secret", settings.consumerSecret);
        cache.put("channel_id", settings.channelId);
        cache.commit();
        // company comes from the cache's config, not from the settings.
        IxlavikActivity.COMPANY = cache.getConfig("company");
        PluginManager.getInstance(activity);
        ActivityLifeCycleObserver.getInstance().refrush(activity);
        Ixlavik.sHasInitializingDone = true;
        Ixlavik.initDatabase2NewVersion(activity);
        Ixlavik.processOnAppInitListener(activity);
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSdkInitializeCompleted();
                }
            }
        });
    }
}
