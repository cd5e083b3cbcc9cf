/*
 * Turns the chooser's broadcast into a listener call with the share id extra and the chosen
 * component flattened to a string.
 */
package co.garlador.garlador;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the chooser's pick of a share target and passes it to the listener.
 */
class ShareSelectedReceiver extends BroadcastReceiver {
    private final Listener listener;

    ShareSelectedReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_CHOSEN_COMPONENT can be absent, so the component name passed to the listener can
        // be null.
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        listener.onShareTargetChosen(intent.getStringExtra("EXTRA_SHARE_ID"), chosen == null ? null : chosen.flattenToString());
    }

    interface Listener {
        void onShareTargetChosen(String shareId, String componentName);
    }
}
