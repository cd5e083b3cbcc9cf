/*
 * Saves the "referrer" extra of a broadcast under SessionManager.REFERRER, through a
 * SecurePreferences store built on the receiving context.
 */
package com.syrira.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrira.sdk.session.SecurePreferences;
import com.syrira.sdk.session.SessionManager;

/**
 * Keeps the install referrer where the events and request headers read it. It may run before the
 * SDK is started, so it opens the session itself.
 */
public class WReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A broadcast without the extra changes nothing, so a referrer saved earlier stays; a
        // later one is saved again under the same key.
        if (referrer != null)
            new SessionManager(new SecurePreferences(context)).saveStringPreference(SessionManager.REFERRER, referrer);
    }
}
