package co.garlador.garlador;

import android.app.Activity;

/**
 * Shows the share chooser. Its body comes with part 3 of the Garlador work.
 */
public class ShareActivity extends Activity {
    static volatile long shareStartNanos;
}
