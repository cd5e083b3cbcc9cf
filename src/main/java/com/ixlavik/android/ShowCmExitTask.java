/*
 * Shows the same dialog as ShowExitTask; the one-argument constructor passes a null callback, so a
 * click closes the dialog and tells no one.
 */
package com.ixlavik.android;

import android.app.Activity;

/**
 * The exit dialog of a China Mobile build; without a callback the answer is only the player's.
 */
class ShowCmExitTask extends ShowExitTask {
    ShowCmExitTask(Activity activity) {
        this(activity, null);
    }

    ShowCmExitTask(Activity activity, Ixlavik.ExitCallback callback) {
        super(activity, callback);
    }
}
