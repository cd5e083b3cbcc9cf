/*
 * Pairs each SDK log level with the android.util.Log priority that its messages use.
 */
package com.syrira.sdk.log;

import android.util.Log;

public enum LogLevel {
    DEBUG(Log.DEBUG), INFO(Log.INFO);

    public final int androidLogLevel;

    LogLevel(int androidLogLevel) {
        this.androidLogLevel = androidLogLevel;
    }
}
