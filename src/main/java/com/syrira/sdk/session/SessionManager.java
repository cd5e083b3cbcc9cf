/*
 * Wraps any SharedPreferences with typed get and save helpers and defines the key names under
 * which the SDK keeps session state. Every save opens its own editor, writes one value and calls
 * apply, so each call is a separate asynchronous edit that reports no failure. Dates are kept as
 * epoch milliseconds in long preferences and rebuilt into Date objects on read.
 */
package com.syrira.sdk.session;

import android.content.SharedPreferences;

import java.util.Date;

public class SessionManager {
    public static final String IS_FIRST_LAUNCHED = "is first launched";
    public static final String LAST_OPEN_DATE = "last OPEN date";
    public static final String UUID_KEY = "uuid";
    public static final String RESEND_AFTER = "resend after";
    public static final String DOWNLOADED_TIMESTAMP = "downloaded timestamp";
    public static final String SENT_TIMESTAMP = "sent timestamp";
    public static final String REFERRER = "referrer";
    public static final String REFERRER_SET = "referrer_set";
    public static final String SDK_STATE = "sdk_state";
    public static final String NON_USER_ALLOW_EVENTS = "non_user_allow_events";
    private final SharedPreferences mPreferences;


    public SessionManager(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public boolean getBooleanPreference(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public Date getDatePreference(String key) {
        // A missing key gives Date(0), the epoch, which callers can compare against as "never
        // set".
        return new Date(mPreferences.getLong(key, 0));
    }

    public Long getLongPreference(String key) {

        // A missing key returns the current time at the moment of the call, so an absent value
        // reads as "now" and differs between calls.
        return mPreferences.getLong(key, System.currentTimeMillis());
    }

    public String getStringPreference(String key) {
        // Returns null when the key has never been stored.
        return mPreferences.getString(key, null);
    }

    public String getStringPreference(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void saveBooleanPreference(String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        // apply queues the write without blocking, so the caller gets no result telling whether it
        // reached storage.
        editor.apply();
    }

    public void saveDatePreference(String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Stores the current time in milliseconds; getDatePreference later rebuilds the same
        // instant from it.
        editor.putLong(key, new Date().getTime());
        editor.apply();
    }

    public void saveLongPreference(String key, long value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void saveStringPreference(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Each call starts a new editor, so saving several values takes several separate apply
        // calls.
        editor.putString(key, value);
        editor.apply();
    }
}
