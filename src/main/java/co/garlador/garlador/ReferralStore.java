/*
 * Keeps the user's referral code, first read from preferences and later set from the server, and
 * pairs it with a fresh random UUID share id for each new share, remembering the last one made.
 */
package co.garlador.garlador;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Holds the user's referral code from the server and makes a new code for each share.
 */
class ReferralStore {
    private final SharedPreferences preferences;
    /**
     * volatile, so a code set on one thread is seen by createReferralCode on another.
     */
    private volatile String referralCode;
    private volatile ReferralCode lastReferralCode;

    ReferralStore(SharedPreferences preferences) {
        this.preferences = preferences;
        this.referralCode = preferences.getString("garlador-referral-link", null);
    }

    void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    ReferralCode createReferralCode() {
        // A fresh UUID gives every share its own id, even when the user code is the same.
        lastReferralCode = new ReferralCode(referralCode, UUID.randomUUID().toString(), preferences);
        return lastReferralCode;
    }

    ReferralCode getLastReferralCode() {
        return lastReferralCode;
    }
}
