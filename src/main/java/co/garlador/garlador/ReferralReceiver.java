/*
 * Handles the install-referrer broadcast: a referrer that decodes to a Garlador link sets a flag
 * in preferences and is passed on to Garlador.handleDeepLink.
 */
package co.garlador.garlador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Takes the install referrer. A Garlador link in it is marked pending, so its event says the app
 * was installed through it, and is handled as a deep link (parked until start when needed).
 */
public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // Broadcasts without a referrer extra are ignored.
        if (referrer == null) {
            return;
        }
        // The referrer arrives URL-encoded, so it is decoded before parsing.
        Uri link = Uri.parse(Uri.decode(referrer));
        if (CaptureUtils.isGarladorUri(link)) {
            // The flag is put in preferences before the deep link is handled.
            CaptureUtils.getPreferences(context).edit().putBoolean("garlador-pending-link", true).apply();
            Garlador.handleDeepLink(link);
        }
    }
}
