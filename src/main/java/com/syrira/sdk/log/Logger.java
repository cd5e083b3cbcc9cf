/*
 * Filters Android log output by one static level shared by all callers. Each method writes under
 * the tag "syrira SDK" only when the level's androidLogLevel is at most that method's Log
 * priority.
 */
package com.syrira.sdk.log;

import android.util.Log;

public class Logger {

    private static LogLevel logLevel = LogLevel.DEBUG;

    public Logger() {
        // Creating any Logger resets the shared level to DEBUG, undoing an earlier setLogLevel.
        setLogLevel(LogLevel.DEBUG);
    }

    public static void debug(String message) {
        if (logLevel.androidLogLevel <= Log.DEBUG) {
            android.util.Log.d("syrira SDK", message);
        }
    }

    public static void error(String message) {
        if (logLevel.androidLogLevel <= Log.ERROR) {
            android.util.Log.e("syrira SDK", message);
        }
    }

    public static void info(String message) {
        if (logLevel.androidLogLevel <= android.util.Log.INFO) {
            android.util.Log.i("syrira SDK", message);
        }
    }

    public static void verbose(String message) {
        if (logLevel.androidLogLevel <= android.util.Log.VERBOSE) {
            android.util.Log.v("syrira SDK", message);
        }
    }

    public static void warn(String message) {
        if (logLevel.androidLogLevel <= android.util.Log.WARN) {
            android.util.Log.w("syrira SDK", message);
        }
    }

    /**
     * Although this is an instance method, it changes the static level used by every static log
     * call.
     */
    public void setLogLevel(LogLevel logLevel) {
        Logger.logLevel = logLevel;
    }
}
