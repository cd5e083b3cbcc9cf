// Stand-in for the game's ad integration (no ad service is part of this project): it only follows
// the activity's lifecycle.
package com.talvetro.cats;

import android.app.Activity;

public class AdImplementation {

    static Activity sActivity;
    static boolean sResumed;

    public static void onCreate(Activity activity) { sActivity = activity; }

    public static void onStart() {}

    public static void onPause() { sResumed = false; }

    public static void onResume() { sResumed = true; }

    public static void onStop() {}

    public static void onDestroy() { sActivity = null; }
}
