package co.garlador.garlador;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Draws the view into a scaled bitmap and copies the pixels into one Frame that is reused for
 * every capture.
 */
final class ScreenCapture extends CaptureBase {

    private Handler handler;

    Bitmap bitmap;

    Canvas canvas;

    ByteBuffer buffer;

    private Frame currentFrame;

    @Override
    @Nullable
    public Frame readFrame(View view, @Nullable Rect viewRect) {
        final long time = System.nanoTime();
        super.readFrame(view, viewRect);

        try {
            // Drawing runs the app's own view code. Any runtime failure drops this frame and
            // returns null instead of stopping capture.
            view.draw(canvas);
        } catch (NullPointerException e) {
            DebugLog.logWarning("Skipping frame due to NullPointerException");
            return null;
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logWarning("Skipping frame due to IndexOutOfBoundsException");
            return null;
        } catch (RuntimeException e) {
            DebugLog.logWarning("Skipping frame due to RuntimeException: %s", e.toString());
            return null;
        }
        // buffer wraps currentFrame's pixel array, so this copy writes straight into the frame.
        // The rewind readies the buffer for the next copy.
        bitmap.copyPixelsToBuffer(buffer);
        ((Buffer) buffer).rewind();

        currentFrame.setPixels(buffer.array());

        DebugLog.logTiming("defaultCapture", time);
        // Always the same Frame object, overwritten by the next capture.
        return currentFrame;
    }

    @Override
    void stopCapture() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler. The thread
            // ends once the capture that it runs and the waits posted before this quit are done.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Looper.myLooper().quitSafely();
                }
            });
        }
    }

    @Override
    protected void startCapture(View view) throws CaptureException {
        Matrix m = new Matrix();

        int originalWidth = view != null ? view.getWidth() : 0;
        int originalHeight = view != null ? view.getHeight() : 0;
        if (originalWidth == 0 || originalHeight == 0) {
            // Bitmap.createBitmap rejects a zero width or height, so this fails early with a
            // clearer error.
            throw new CaptureException("View had 0 size in one dimension");
        }
        double scale = Recording.computeScale(originalWidth, originalHeight);
        int resizedWidth = (int) (originalWidth * scale);
        int resizedHeight = (int) (originalHeight * scale);
        DebugLog.logDebugFormatted("Resizing frames from %dx%d to %dx%d", originalWidth, originalHeight, resizedWidth, resizedHeight);

        // Scale to the resized bounds, keeping the aspect ratio
        m.setRectToRect(new RectF(0, 0, originalWidth, originalHeight),
                new RectF(0, 0, resizedWidth, resizedHeight), Matrix.ScaleToFit.START);

        float[] values = new float[9];
        m.getValues(values);

        // Example: width 1080 with a scale of 0.5 gives 540.
        int width = (int) (originalWidth * values[Matrix.MSCALE_X]);
        int height = (int) (originalHeight * values[Matrix.MSCALE_Y]);
        currentFrame = new Frame(width, height);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        buffer = ByteBuffer.wrap(currentFrame.getPixels());
        // The canvas matrix applies the same scale to every draw into the smaller bitmap.
        canvas.setMatrix(m);
        // initialize base on sizes
        setCaptureSize(width, height);
        // initialize native code
        JNI.native_initializeScreenCapture(width, height);
    }

    /**
     * Captures run on a thread of their own, started by the first capture after the last thread
     * ended.
     */
    @Override
    void runOnRenderThread(Runnable runnable) {
        if (handler == null || !handler.post(runnable)) {
            handler = CaptureUtils.createHandler("DefaultScreenCapture");
            handler.post(runnable);
        }
    }

    /**
     * A wait goes behind the captures on their thread; with no thread, no capture is outstanding.
     */
    @Override
    void post(Runnable runnable) {
        if (handler == null || !handler.post(runnable)) {
            runnable.run();
        }
    }
}
