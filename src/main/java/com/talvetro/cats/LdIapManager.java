/*
 * Keeps the last Activity given to setContext in a static field; each call replaces the previous
 * one.
 */
package com.talvetro.cats;

import android.app.Activity;

/** In-app purchases go through the channel SDK; this keeps the activity that they run on. */
public class LdIapManager {

    private static Activity sContext;

    public static void setContext(Activity context) {
        sContext = context;
    }
}
