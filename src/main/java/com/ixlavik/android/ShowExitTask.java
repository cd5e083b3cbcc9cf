/*
 * Builds, on the main handler, a non-cancelable dialog titled with the app's name. Both of its
 * buttons call back into this task, and onClick maps OK to onExitConfirmed and any other button to
 * onExitCanceled.
 */
package com.ixlavik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixlavik.lib.utils.AppUtils;

/**
 * Asks the player on the UI thread whether to leave the game; OK confirms, Cancel cancels.
 */
class ShowExitTask implements Runnable, DialogInterface.OnClickListener {
    final Activity activity;
    final Ixlavik.ExitCallback callback;

    ShowExitTask(Activity activity, Ixlavik.ExitCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Posted so that the dialog is built on the main handler's thread, even when the task runs
        // on another thread.
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // setCancelable(false) stops the back key from closing the dialog, so one of the
                // two buttons always decides.
                new AlertDialog.Builder(activity).setTitle(AppUtils.getAppName(activity)).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, ShowExitTask.this)
                        .setNegativeButton(android.R.string.cancel, ShowExitTask.this).show();
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no callback, a click only closes the dialog.
        if (callback == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onExitConfirmed();
        } else {
            callback.onExitCanceled();
        }
    }
}
