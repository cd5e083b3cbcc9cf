/*
 * Runs listener.onClientReady on its own handler thread, once as soon as the handler is built and
 * again 30 seconds after the latest scheduleFlush call.
 */
package co.garlador.garlador;

import android.content.Context;
import android.os.Handler;

/**
 * Tells the listener that the client is ready once right after start, and again a while after
 * each failed request, so what is queued gets sent.
 */
class FlushHandler implements FlushScheduler {
    private static final long RETRY_DELAY_MILLIS = 30000;

    private final Handler handler = CaptureUtils.createHandler("FlushHandler");
    private final Runnable ready;

    FlushHandler(Context context, final ClientReadyListener listener) {
        this.ready = new Runnable() {
            @Override
            public void run() {
                listener.onClientReady();
            }
        };
        // The first call is posted rather than made directly, so onClientReady runs on the handler
        // thread after the constructor returns.
        handler.post(ready);
    }

    /**
     * Failures close together lead to one retry.
     */
    @Override
    public void scheduleFlush() {
        // Removing the pending run first restarts the 30-second wait: failures at 0 s and 10 s
        // lead to one call at 40 s.
        handler.removeCallbacks(ready);
        handler.postDelayed(ready, RETRY_DELAY_MILLIS);
    }

    interface ClientReadyListener {
        void onClientReady();
    }
}
