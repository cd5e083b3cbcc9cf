// Stand-in for the SDK's native library: pure Java doing what each call's name says. There is no
// OpenGL surface to read, so a frame read after a render is blank; saved frames are PNG files
// named by their index.
package co.garlador.garlador;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class JNI {
    private static final Map<Long, WeakReference<Frame>> frames = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private static volatile boolean debug;
    private static volatile boolean debugLogger;
    private static volatile int width;
    private static volatile int height;
    private static volatile String captureName;
    private static volatile Object renderThreadTarget;
    private static volatile String renderThreadMethod;
    private static volatile boolean captureThreadStarted;
    private static volatile boolean frameRendered;
    private static volatile int captureRequests;

    private JNI() {
    }

    /** The native memory of a frame: its handle names it here. */
    static long attachFrame(Frame frame) {
        long handle = nextHandle.getAndIncrement();
        frames.put(handle, new WeakReference<>(frame));
        return handle;
    }

    static void native_setDebug(boolean enable) {
        debug = enable;
    }

    static void native_setDebugLogger() {
        debugLogger = true;
    }

    static void native_initCapture(int w, int h, String name) {
        width = w;
        height = h;
        captureName = name;
        log("initCapture %dx%d %s", w, h, name);
    }

    static void native_initializeScreenCapture(int w, int h) {
        width = w;
        height = h;
        log("initializeScreenCapture %dx%d", w, h);
    }

    static void native_setRenderThreadInitMethod(Object target, String method) {
        renderThreadTarget = target;
        renderThreadMethod = method;
    }

    /** Called on the render thread: runs the Java method registered for it there. */
    static void native_initRenderThread() {
        if (renderThreadTarget == null) {
            return;
        }
        try {
            renderThreadTarget.getClass().getMethod(renderThreadMethod).invoke(renderThreadTarget);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void native_initBackgroundCaptureThread() {
        captureThreadStarted = true;
    }

    static void native_notifyRenderComplete() {
        frameRendered = true;
    }

    static void native_signalCaptureSemaphore() {
        captureRequests++;
    }

    static void native_resetCaptureBuffers() {
        frameRendered = false;
        captureRequests = 0;
    }

    static int[] native_getSize() {
        return new int[]{width, height};
    }

    /** The last rendered frame's pixels, or an empty array when nothing was rendered since the last read. */
    static byte[] native_readFrame(long handle) {
        if (!frameRendered) {
            return new byte[0];
        }
        frameRendered = false;
        return new byte[width * height * 4];
    }

    static void native_saveFrame(long handle, String directory, int index) {
        WeakReference<Frame> ref = frames.get(handle);
        Frame frame = ref == null ? null : ref.get();
        if (frame != null) {
            save(frame.getPixels(), frame.getWidth(), frame.getHeight(), directory, index, false);
        }
    }

    static void native_saveFrameFlip(byte[] pixels, String directory, int index, boolean flip) {
        save(pixels, width, height, directory, index, flip);
    }

    private static void save(byte[] pixels, int w, int h, String directory, int index, boolean flip) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels, 0, w * h * 4));
        if (flip) {
            Matrix matrix = new Matrix();
            matrix.preScale(1, -1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        }
        File dir = new File(directory);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, Integer.toString(index)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            log("saveFrame failed: %s", e);
        }
        log("saved frame %d to %s", index, directory);
    }

    private static void log(String format, Object... args) {
        if (debug && debugLogger) {
            DebugLog.logDebugFormatted("native: " + format, args);
        }
    }
}
