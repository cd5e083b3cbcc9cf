/*
 * Runs as a Runnable that passes the paused activity to every plug-in PluginManager lists as an
 * OnPauseListener, in the order the manager returns them.
 */
package com.ixlavik.android;

import android.app.Activity;

import com.ixlavik.lib.plugin.PluginManager;
import com.ixlavik.lib.plugin.interfaces.OnPauseListener;
import com.ixlavik.lib.plugin.interfaces.Plugin;

/**
 * The game's activity is paused: the plug-ins that listen hear of it.
 */
class PauseTask implements Runnable {
    final Activity activity;

    PauseTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (Plugin plugin : PluginManager.getInstance(null).getPlugins(OnPauseListener.class)) {
            ((OnPauseListener) plugin).onPause(activity);
        }
    }
}
