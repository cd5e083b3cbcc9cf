/*
 * Turns the Activity lifecycle callbacks of the whole application into START, STOP, PAUSE and
 * RESUME events for an EventDispatcher, and passes the data URI of a launching intent to
 * Garlador.handleDeepLink. START is armed when the first activity is created and sent at the next
 * activity start. STOP is sent when a destroy brings the live count to zero, unless the activity
 * is being recreated. Each callback catches RuntimeException and logs it, so a failure in these
 * hooks is not thrown into the host app's lifecycle, and each logs how long it took from a
 * nanoTime taken at entry.
 */
package co.garlador.garlador;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

class GarladorLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final EventDispatcher listener;
    /**
     * Activities created minus activities destroyed.
     */
    private int activityCount = 0;
    /**
     * True between the first creation and the following onActivityStarted, so START reaches the
     * dispatcher together with a started activity.
     */
    private boolean startPending = false;
    /**
     * Compared by identity, so only the very same Intent object is skipped; an equal but new
     * intent is handled again.
     */
    private Intent handledIntent;

    public GarladorLifeCycleCallbacks(EventDispatcher listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        try {
            final long time = System.nanoTime();
            DebugLog.logDebugFormatted("onActivityCreated() called with activity=%s, bundle=%s", activity, bundle);
            activityCount++;
            // Only the step from zero to one arms START; creations while other activities live do
            // not.
            if (activityCount == 1) {
                startPending = true;
            }
            DebugLog.logTiming("GarladorLifeCycleCallbacks.onActivityCreated", time);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            final long time = System.nanoTime();
            DebugLog.logDebugFormatted("onActivityDestroyed() called with activity=%s", activity);
            // STOP fires once the last activity is destroyed, but not when it is only recreated for
            // a configuration change such as a rotation. The application context is used for
            // cleanup since this activity is going away.
            if (--activityCount <= 0 && !activity.isChangingConfigurations()) {
                listener.dispatch(activity, EventDispatcher.Event.STOP);
                CaptureUtils.cleanup(activity.getApplicationContext());
            }
            DebugLog.logTiming("GarladorLifeCycleCallbacks.onActivityDestroyed", time);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }


    @Override
    public void onActivityPaused(Activity activity) {
        try {
            final long time = System.nanoTime();
            DebugLog.logDebugFormatted("onActivityPaused() called with activity=%s", activity);
            // Fires for every activity pause, not just the last one, so moving between two
            // activities gives a PAUSE and then a RESUME.
            listener.dispatch(activity, EventDispatcher.Event.PAUSE);
            DebugLog.logTiming("GarladorLifeCycleCallbacks.onActivityPaused", time);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        try {
            final long time = System.nanoTime();
            DebugLog.logDebugFormatted("onActivityResumed() called with activity=%s", activity);
            listener.dispatch(activity, EventDispatcher.Event.RESUME);
            DebugLog.logTiming("GarladorLifeCycleCallbacks.onActivityResumed", time);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        try {
            final long time = System.nanoTime();
            DebugLog.logDebugFormatted("onActivitySaveInstanceState() called with activity=%s, bundle=%s", activity, bundle);
            DebugLog.logTiming("GarladorLifeCycleCallbacks.onActivitySaveInstanceState", time);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }


    @Override
    public void onActivityStarted(Activity activity) {
        try {
            final long time = System.nanoTime();
            DebugLog.logDebugFormatted("onActivityStarted() called with activity=%s", activity);

            if (startPending) {
                // Cleared right after dispatch so START is sent once per arming.
                listener.dispatch(activity, EventDispatcher.Event.START);
                startPending = false;
            }

            // These activities handle the deep link themselves
            if (activity instanceof GarladorUnityDeepLinkActivity || activity instanceof LinkClickedActivity) {
                DebugLog.logTiming("GarladorLifeCycleCallbacks.onActivityStartedAlreadyHandled", time);
                return;
            }

            // Each started activity is checked, so any activity opened through a link with a data
            // URI gets it handled, once per launching intent: a restart brings back the same one.
            Intent intent = activity.getIntent();
            if (intent == null || intent == handledIntent) {
                DebugLog.logTiming("GarladorLifeCycleCallbacks.onActivityStartedNoIntent", time);
                return;
            }

            // An intent without data, such as a plain launcher intent, is skipped.
            Uri uri = intent.getData();
            if (uri == null) {
                DebugLog.logTiming("GarladorLifeCycleCallbacks.onActivityStartedNoUri", time);
                return;
            }

            // Recorded before handling, so if handleDeepLink throws, the catch below logs it and
            // the same intent is not handled again.
            handledIntent = intent;
            Garlador.handleDeepLink(uri);
            DebugLog.logTiming("GarladorLifeCycleCallbacks.onActivityStarted", time);

        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }


    @Override
    public void onActivityStopped(Activity activity) {
        try {
            final long time = System.nanoTime();
            // Stop and save-state callbacks only log; STOP comes from onActivityDestroyed instead.
            DebugLog.logDebugFormatted("onActivityStopped() called with activity=%s", activity);
            DebugLog.logTiming("GarladorLifeCycleCallbacks.onActivityStopped", time);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }
}
