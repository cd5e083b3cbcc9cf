/*
 * Holds the capture size and a listener that is told of it, and makes the first readFrame set the
 * capture up once through startCapture. Subclasses can override readFrame, startCapture,
 * stopCapture and post. Here post runs the task at once on the caller's thread, so
 * runOnRenderThread is synchronous unless post is overridden.
 */
package co.garlador.garlador;

import android.graphics.Rect;
import android.view.View;

/**
 * A way of capturing frames. Recording calls readFrame, stopCapture and runOnRenderThread, and
 * waits for the captures through post. The first frame read sets the capture up through
 * startCapture.
 */
abstract class CaptureBase {
    private ScreenCaptureListener listener;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set only after startCapture returns without throwing, so a failed setup is tried again on
     * the next readFrame.
     */
    private boolean started;

    void setListener(ScreenCaptureListener listener) {
        this.listener = listener;
    }

    int getScreenWidth() {
        return screenWidth;
    }

    int getScreenHeight() {
        return screenHeight;
    }

    void setCaptureSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // The listener may be unset; the size is still stored for getScreenWidth and
        // getScreenHeight.
        if (listener != null) {
            listener.setSize(width, height);
        }
    }

    Frame readFrame(View view, Rect viewRect) {
        if (!started) {
            try {
                startCapture(view);
                started = true;
            } catch (CaptureException e) {
                DebugLog.logWarning("Could not set up capture: %s", e.getMessage());
            }
        }
        // This base reads no pixels and always returns null.
        return null;
    }

    void stopCapture() {
    }

    protected void startCapture(View view) throws CaptureException {
    }

    void runOnRenderThread(Runnable runnable) {
        post(runnable);
    }

    void post(Runnable runnable) {
        runnable.run();
    }

    interface ScreenCaptureListener {
        void setSize(int width, int height);
    }
}
