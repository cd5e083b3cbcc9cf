/*
 * Shows, from the main handler, a non-cancelable dialog holding one text field. OK posts a
 * GetRedeemResultTask with the typed code to the API handler. Any other button tells the listener
 * of failure with an empty string.
 */
package com.ixlavik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Asks the player on the UI thread for the code to redeem; Cancel fails with an empty code.
 */
class ShowRedeemViewTask implements Runnable, DialogInterface.OnClickListener {
    final Ixlavik.RedeemListener listener;
    final Activity activity;
    /**
     * Set only when the dialog is built on the main handler's thread; onClick reads it, and a
     * click can only come after the dialog exists.
     */
    EditText input;

    ShowRedeemViewTask(Ixlavik.RedeemListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    ShowRedeemViewTask(Ixlavik.RedeemListener listener, Activity activity, String uid, String serverId) {
        this(listener, activity);
    }

    @Override
    public void run() {
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                input = new EditText(activity);
                new AlertDialog.Builder(activity).setView(input).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, ShowRedeemViewTask.this)
                        .setNegativeButton(android.R.string.cancel, ShowRedeemViewTask.this).show();
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The redemption runs on the API handler, not on the thread that delivers the click.
            Ixlavik.sApiHandler.post(new GetRedeemResultTask(listener, activity, input.getText().toString()));
        } else {
            // The failure is reported directly, on the click's thread, and no redemption is
            // attempted.
            listener.onRedeemFail("");
        }
    }
}
