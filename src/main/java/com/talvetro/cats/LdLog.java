/*
 * Writes each flow event to the debug log, then forwards event, status and device id to the "dlog"
 * plug-in's CustomEvent; the module shows up only in the log.
 */
package com.talvetro.cats;

import android.util.Log;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;

/** Sends the game's flow events to the tracking plug-in "dlog". */
public class LdLog {

    public static void customFlow(String module, String event, String status, String deviceId) {
        Log.d("LdLog", module + " " + event + " " + status + " " + deviceId);
        PluginManager manager = PluginManager.getInstance(null);
        // Without a manager or without the plug-in, the event is only logged.
        Plugin dlog = manager == null ? null : manager.getPlugin("dlog");
        if (dlog != null) {
            dlog.invoke("CustomEvent", new Class<?>[] { String.class, String.class, String.class }, new Object[] { event, status, deviceId });
        }
    }
}
