package co.garlador.garlador;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Turns per-activity callbacks into app-wide START and STOP by counting live activities, and
 * passes deep-link URIs from launching intents on.
 */
class GarladorLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final EventDispatcher listener;
    private int activityCount = 0;
    private boolean startPending = false;
    private Intent handledIntent;

    public GarladorLifeCycleCallbacks(EventDispatcher listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Every callback catches RuntimeException so a failure here is logged instead of crashing
        // the host app.
        try {
            final long time = System.nanoTime();
            Logger.debug("onActivityCreated() called with activity=%s, bundle=%s", activity, bundle);
            activityCount++;
            // Only the first activity arms START. The event itself is sent from onActivityStarted,
            // where the activity is visible.
            if (activityCount == 1) {
                startPending = true;
            }
            Logger.timing("GarladorLifeCycleCallbacks.onActivityCreated", time);
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            final long time = System.nanoTime();
            Logger.debug("onActivityDestroyed() called with activity=%s", activity);
            // STOP fires once the last activity is destroyed, but not when it is only recreated for
            // a configuration change such as a rotation. The application context is used for
            // cleanup since this activity is going away.
            if (--activityCount <= 0 && !activity.isChangingConfigurations()) {
                listener.dispatch(activity, EventDispatcher.Event.STOP);
                CaptureUtils.cleanup(activity.getApplicationContext());
            }
            Logger.timing("GarladorLifeCycleCallbacks.onActivityDestroyed", time);
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }


    @Override
    public void onActivityPaused(Activity activity) {
        try {
            final long time = System.nanoTime();
            Logger.debug("onActivityPaused() called with activity=%s", activity);
            listener.dispatch(activity, EventDispatcher.Event.PAUSE);
            Logger.timing("GarladorLifeCycleCallbacks.onActivityPaused", time);
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        try {
            final long time = System.nanoTime();
            Logger.debug("onActivityResumed() called with activity=%s", activity);
            listener.dispatch(activity, EventDispatcher.Event.RESUME);
            Logger.timing("GarladorLifeCycleCallbacks.onActivityResumed", time);
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        try {
            final long time = System.nanoTime();
            Logger.debug("onActivitySaveInstanceState() called with activity=%s, bundle=%s", activity, bundle);
            Logger.timing("GarladorLifeCycleCallbacks.onActivitySaveInstanceState", time);
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }


    @Override
    public void onActivityStarted(Activity activity) {
        try {
            final long time = System.nanoTime();
            Logger.debug("onActivityStarted() called with activity=%s", activity);

            // Cleared after dispatching, so START is sent once per run from zero to zero
            // activities.
            if (startPending) {
                listener.dispatch(activity, EventDispatcher.Event.START);
                startPending = false;
            }

            // These activities handle the deep link themselves
            if (activity instanceof GarladorUnityDeepLinkActivity || activity instanceof LinkClickedActivity) {
                Logger.timing("GarladorLifeCycleCallbacks.onActivityStartedAlreadyHandled", time);
                return;
            }

            // Each started activity is checked, so any activity opened through a link with a data
            // URI gets it handled, once per launching intent: a restart brings back the same one.
            Intent intent = activity.getIntent();
            if (intent == null || intent == handledIntent) {
                Logger.timing("GarladorLifeCycleCallbacks.onActivityStartedNoIntent", time);
                return;
            }

            Uri uri = intent.getData();
            if (uri == null) {
                Logger.timing("GarladorLifeCycleCallbacks.onActivityStartedNoUri", time);
                return;
            }

            handledIntent = intent;
            Garlador.handleDeepLink(uri);
            Logger.timing("GarladorLifeCycleCallbacks.onActivityStarted", time);

        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }


    @Override
    public void onActivityStopped(Activity activity) {
        try {
            final long time = System.nanoTime();
            Logger.debug("onActivityStopped() called with activity=%s", activity);
            Logger.timing("GarladorLifeCycleCallbacks.onActivityStopped", time);
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }
}
