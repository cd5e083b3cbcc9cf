/*
 * Launches the chooser intent carried in its own intent, waits for the result, reports whether
 * that result was RESULT_OK together with the share URL to ShareDispatcher, and finishes.
 */
package co.garlador.garlador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the share chooser that SharingManager built (extra "EXTRA_SHARE_INTENT") and, when it
 * returns, reports the outcome of the share whose link is "EXTRA_SHARE_URL" to ShareDispatcher.
 * A target that answers RESULT_OK completed the share.
 */
public class ShareActivity extends Activity {
    /**
     * Not set in this class; read only to log how long the chooser took to appear.
     */
    static volatile long shareStartNanos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated activity, e.g. after rotation, does not open a
        // second chooser.
        if (savedInstanceState == null) {
            startActivityForResult(getIntent().getParcelableExtra("EXTRA_SHARE_INTENT"), 0);
            DebugLog.logTiming("ShareActivity.chooser", shareStartNanos);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including the user backing out, is reported as not
        // completed.
        ShareDispatcher.getInstance().shareAndNotify(resultCode == RESULT_OK, getIntent().getStringExtra("EXTRA_SHARE_URL"));
        finish();
    }
}
