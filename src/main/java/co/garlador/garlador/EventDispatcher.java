/*
 * Receives lifecycle events through dispatch and tells SessionCallbacks when a session starts and
 * ends. Every dispatch first cancels a pending timeout, so a RESUME within 30 seconds of a PAUSE
 * keeps the session going; otherwise the delayed reset runs endSession on the executor's thread.
 * dispatch and endSession synchronize on the dispatcher, so the timeout and the lifecycle calls
 * don't interleave. setSessionCallbacks must come before the first dispatch. The session id is
 * kept apart from the active flag, and only resetSession replaces it.
 */
package co.garlador.garlador;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

/**
 * Turns the app's lifecycle into sessions. A session starts when the app comes to the foreground
 * and is reset when the last activity is destroyed, or when the app stays paused for the timeout.
 */
class EventDispatcher {
    /**
     * 30,000 ms, so the app can stay paused for 30 seconds before the session ends.
     */
    private static final long SESSION_TIMEOUT_MILLIS = 30000;

    private final SharedPreferences preferences;
    private final ExecutorWrapper executor;
    private SessionCallbacks callbacks;
    /**
     * A random id per dispatcher; resetSession replaces it, while endSession leaves it as it is.
     */
    private String sessionId = UUID.randomUUID().toString();
    private boolean sessionActive;
    private ScheduledFuture<?> pendingReset;

    /**
     * Scheduled through ExecutorWrapper, so an exception thrown by a callback is logged.
     */
    private final Runnable reset = new Runnable() {
        @Override
        public void run() {
            endSession();
        }
    };

    EventDispatcher(Context context, ExecutorWrapper executor) {
        this.preferences = CaptureUtils.getPreferences(context);
        this.executor = executor;
    }

    void setSessionCallbacks(SessionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    String getSessionId() {
        return sessionId;
    }

    /**
     * True while a link from the install referrer waits for its event.
     */
    boolean isDeepLinkPending() {
        return preferences.getBoolean("garlador-pending-link", false);
    }

    void consumePendingLink() {
        preferences.edit().remove("garlador-pending-link").apply();
    }

    void resetSession() {
        sessionId = UUID.randomUUID().toString();
    }

    synchronized void dispatch(Activity activity, Event event) {
        if (pendingReset != null) {
            // cancel(false) does not interrupt a reset that is already running.
            pendingReset.cancel(false);
            pendingReset = null;
        }
        switch (event) {
            case START:
            case RESUME:
                // Repeated START and RESUME events in one session are ignored; callbacks are used
                // without a null check.
                if (!sessionActive) {
                    sessionActive = true;
                    callbacks.onSessionStart();
                    // The link check always follows the start callback, once per session.
                    callbacks.onSessionLinkCheck();
                }
                break;
            case PAUSE:
                // The pending reset was cancelled above, so at most one reset is scheduled at a
                // time.
                pendingReset = executor.schedule(reset, SESSION_TIMEOUT_MILLIS);
                break;
            case STOP:
                // STOP ends the session at once, without waiting for the timeout.
                endSession();
                break;
        }
    }

    private synchronized void endSession() {
        // Ends a session at most once, so a STOP and an expired timeout can't both report a reset.
        if (sessionActive) {
            sessionActive = false;
            callbacks.onSessionReset();
        }
    }

    enum Event {
        START,
        STOP,
        PAUSE,
        RESUME
    }

    interface SessionCallbacks {
        void onSessionStart();

        void onSessionLinkCheck();

        void onSessionReset();
    }
}
