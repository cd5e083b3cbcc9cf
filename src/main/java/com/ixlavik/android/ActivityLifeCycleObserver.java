/*
 * Single shared instance. refrush discards the value returned by IxlavikCache.get and makes the
 * call for its effect alone; InitTask calls it during start-up.
 */
package com.ixlavik.android;

import android.app.Activity;

import com.ixlavik.lib.internal.IxlavikCache;

/**
 * Keeps the game's activity in view: the one last refreshed is IxlavikCache's current activity.
 */
public class ActivityLifeCycleObserver {
    private static final ActivityLifeCycleObserver instance = new ActivityLifeCycleObserver();

    public static ActivityLifeCycleObserver getInstance() {
        return instance;
    }

    public void refrush(Activity activity) {
        IxlavikCache.get(activity);
    }
}
