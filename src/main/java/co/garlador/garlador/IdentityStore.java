/*
 * Keeps one random UUID under "garlador-identity" in the SDK's preferences. getCredentials creates
 * it on the first call, and clear removes it, so the next call makes a new one.
 */
package co.garlador.garlador;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The identity of this install, made once and kept in the SDK's preferences until cleared.
 */
class IdentityStore {
    private final SharedPreferences preferences;

    IdentityStore(Context context) {
        this.preferences = CaptureUtils.getPreferences(context);
    }

    void clear() {
        preferences.edit().remove("garlador-identity").apply();
    }

    /**
     * The identity that requests are signed with, made on first use.
     */
    Object getCredentials() {
        String identity = preferences.getString("garlador-identity", null);
        if (identity == null) {
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so a second call returns the same id right away.
            identity = UUID.randomUUID().toString();
            preferences.edit().putString("garlador-identity", identity).apply();
        }
        return identity;
    }
}
