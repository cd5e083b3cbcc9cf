/*
 * Makes the resumed activity the current one in ActivityLifeCycleObserver. It then passes the
 * activity to every OnResumeListener plug-in, and after those to every ActivityLifecycleListener
 * plug-in.
 */
package com.ixlavik.android;

import android.app.Activity;

import com.ixlavik.lib.internal.ActivityLifecycleListener;
import com.ixlavik.lib.plugin.PluginManager;
import com.ixlavik.lib.plugin.interfaces.OnResumeListener;
import com.ixlavik.lib.plugin.interfaces.Plugin;

/**
 * The game's activity is back: it becomes the current one and the plug-ins that listen hear of it.
 */
class ResumeTask implements Runnable {
    final Activity activity;

    ResumeTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The observer is refreshed before any plug-in is told of the resume.
        ActivityLifeCycleObserver.getInstance().refrush(activity);
        for (Plugin plugin : PluginManager.getInstance(null).getPlugins(OnResumeListener.class)) {
            ((OnResumeListener) plugin).onResume(activity);
        }
        // A plug-in that implements both interfaces gets onResume twice, once through each loop.
        for (Plugin plugin : PluginManager.getInstance(null).getPlugins(ActivityLifecycleListener.class)) {
            ((ActivityLifecycleListener) plugin).onResume(activity);
        }
    }
}
