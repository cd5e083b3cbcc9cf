/*
 * Captures frames from a native OpenGL render path through JNI instead of from the view hierarchy.
 * The constructor creates a dedicated handler thread and registers initializeRenderThread by name
 * for the native capture to invoke. That method reads the caller's current EGL context, then
 * builds a context sharing it on the handler thread and starts native background capture there.
 * startCapture sizes one reusable Frame from the native dimensions, and readFrame refills it, so
 * startCapture must run before readFrame.
 */
package co.garlador.garlador;

import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Screen capture implementation with link to the JNI.
 *
 * Reads frames from the native OpenGL capture instead of the view hierarchy.
 */
final class OpenGLScreenCapture extends CaptureBase {

    /**
     * Created in startCapture and null before it. The same object is returned by every successful
     * readFrame, so the next read overwrites pixels a caller still holds.
     */
    private Frame frameBuffer;
    private final Handler renderHandler;

    /**
     * Creates the capture handler and registers the render thread init method with the native capture.
     */
    public OpenGLScreenCapture() {
        super();
        this.renderHandler = CaptureUtils.createHandler("OpenGLScreenCapture");
        JNI.native_setRenderThreadInitMethod(this, "initializeRenderThread");
    }

    /**
     * @param targetView the view being captured
     * @return the captured frame, or null if no bytes could be read
     */
    @Nullable
    @Override
    public Frame readFrame(final View targetView, @Nullable Rect viewBounds) {
        final long start = System.nanoTime();
        super.readFrame(targetView, viewBounds);
        // An empty array from the native side means no pixels were available, and the method
        // returns null instead of a stale frame.
        byte[] buffer = JNI.native_readFrame(frameBuffer.getNativeHandle());

        if (buffer.length == 0) {
            DebugLog.logDebugMessage("Failed to get bytes from native frame capture");
            return null;
        } else {
            DebugLog.logTiming("unityReadFrame", start);
            frameBuffer.setPixels(buffer);
            DebugLog.logTiming("unityCapture", start);
            return frameBuffer;
        }
    }

    @Override
    void stopCapture() {
        // Drops every pending runnable on the capture thread, including a shared-context setup
        // that has not run yet.
        renderHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void startCapture(View view) {
        // The same two native dimensions feed both the buffer and the capture size, so the two
        // always match.
        final int[] size = JNI.native_getSize();
        frameBuffer = new Frame(size[0], size[1]);
        setCaptureSize(size[0], size[1]);
    }

    /**
     * Set up OpenGL context so we can read the native pixel data.
     */
    @Keep
    public void initializeRenderThread() {
        DebugLog.logDebugMessage("Initializing screen capture from render thread");
        // EGL's current context and display are per-thread, so they are read here on the calling
        // render thread; read inside the posted runnable, they would belong to the handler thread.
        final EGLContext mainContext = EGL14.eglGetCurrentContext();
        final EGLDisplay mainDisplay = EGL14.eglGetCurrentDisplay();

        final int[] version = new int[1];
        // The client version is queried so the shared context below is created with the same GLES
        // version as the main one.
        EGL14.eglQueryContext(mainDisplay, mainContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, version, 0);

        renderHandler.post(new Runnable() {
            @Override
            public void run() {

                // Acquire shared context
                EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                int[] majorMinorVersion = new int[2];
                EGL14.eglInitialize(display, majorMinorVersion, 0, majorMinorVersion, 1);
                // RENDERABLE_TYPE 4 is the OpenGL ES 2 bit and SURFACE_TYPE 1 is the pbuffer bit.
                int[] attributes = {
                        EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                        EGL14.EGL_LEVEL, 0,
                        EGL14.EGL_RENDERABLE_TYPE, 4,
                        EGL14.EGL_SURFACE_TYPE, 1,
                        EGL14.EGL_NONE
                };
                int[] n = new int[1];
                EGLConfig[] configs = new EGLConfig[1];
                EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, n, 0);
                EGLConfig config = configs[0];

                // Create new surface and make it current
                int[] attrib_list = {
                        EGL14.EGL_WIDTH, 1,
                        EGL14.EGL_HEIGHT, 1,
                        EGL14.EGL_NONE
                };
                // A 1x1 pbuffer exists only so the new context can be made current; nothing is
                // drawn to it.
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config, attrib_list, 0);
                int[] contextAttrs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, version[0], EGL14.EGL_NONE};
                // Passing mainContext as the share context lets this thread reach the render
                // thread's GL objects.
                EGL14.eglMakeCurrent(display, surface, surface, EGL14.eglCreateContext(display, config, mainContext, contextAttrs, 0));

                JNI.native_initBackgroundCaptureThread();
            }
        });
    }

    @Override
    void post(Runnable runnable) {
        // Posted work runs on the thread that holds the shared EGL context.
        renderHandler.post(runnable);
    }
}
