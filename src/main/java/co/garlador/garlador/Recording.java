package co.garlador.garlador;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Recordings are the videos' metadata associated with each replay frame collection.
 */
class Recording implements CaptureBase.ScreenCaptureListener {

    /**
     * Gson uses these names when serializing; transient fields are left out.
     */
    @SerializedName("identifier")
    private final String identifier;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("cropRect")
    private final Rect cropRect;
    @SerializedName("frameRate")
    private final int frameRate;
    @SerializedName("lastFrameDelay")
    private final int lastFrameDelay;
    @SerializedName("lastFrameOverlayUrl")
    private String lastFrameOverlayUrl;
    @SerializedName("lastFrameOverlayImage")
    private int lastFrameOverlayImage;
    @SerializedName("playbackFrameRate")
    private final int playbackFrameRate;
    @SerializedName("maxFrames")
    private final int maxFrames;
    @SerializedName("overflowStrategy")
    private final OverflowStrategy overflowStrategy;
    @SerializedName("peakLocation")
    private double peakLocation;
    /**
     * Handler to offload frame capturing.
     */
    private static final transient Handler captureHandler =
            CaptureUtils.createHandler("CaptureScheduler");
    @SerializedName("dateCreated")
    private Date dateCreated;
    @SerializedName("dateFinished")
    private Date dateFinished;
    // Pool of reusable capture tasks; a frame is discarded when none is free
    private transient final ArrayBlockingQueue<FrameCaptureTask> frameQueue = new ArrayBlockingQueue<>(3);
    /**
     * The screen capture instance used by this recording to capture video
     * frames.
     */
    private transient CaptureBase screenCapture;
    // Counts cancelCaptures calls; a ticker started before the last one no longer ticks.
    private transient int cancels;

    /**
     * Not started: dateCreated stays null and the overflow strategy is not registered.
     */
    Recording() {
        this(new RecordingConfig(), false);
    }

    Recording(@NonNull RecordingConfig config) {
        this(config, true);
    }

    private Recording(@NonNull RecordingConfig config, boolean shouldStartRecording) {
        this.identifier = config.getIdentifier();
        this.cropRect = config.getCropRect();
        this.frameRate = config.getFrameRate();
        this.lastFrameDelay = config.getLastFrameDelay();
        this.playbackFrameRate = config.getPlaybackFrameRate();
        this.maxFrames = config.getMaxFrames();
        this.peakLocation = config.getPeakLocation();
        this.overflowStrategy = config.getOverflowStrategy();
        this.lastFrameOverlayUrl = config.getLastFrameOverlayUrl();
        this.lastFrameOverlayImage = config.getLastFrameOverlayImage();
        // Must come before setSize, which reads the dimensions from screenCapture.
        setScreenCapture(RecordingConfig.defaultScreenCapture());
        setSize(screenCapture.getScreenWidth(), screenCapture.getScreenHeight());
        fillFrameQueue();

        if (shouldStartRecording) {
            markStarted();
        }
    }

    private void markStarted() {
        dateCreated = new Date();
        dateFinished = null;
        // The recording starts receiving frames through its overflow strategy only after this
        // registration.
        overflowStrategy.register(this);
    }

    /**
     * Halves the size, or quarters it when the larger side exceeds 1500. If either side would fall
     * under 200, it picks the scale that brings the smaller side to at least 200, rounded up to
     * 0.1. For example, 1080x1920 gives 0.25, 600x400 gives 0.5, 300x600 gives 200/300=0.667→0.7,
     * and 100x100 gives 2.0. A zero side gives Infinity.
     */
    static double computeScale(int width, int height){
        // Default scale of 1/2
        double scale = 0.5;
        if (Math.max(width, height) > 1500){
            scale = 0.5 / 2;
        }
        if (width * scale < 200 || height * scale < 200){
            // Use a scale that will result in minDimension >= 200
            double rawScale;
            if (width > height) {
                rawScale = 200.0 / height;
            }
            else {
                rawScale = 200.0 / width;
            }
            // Round up to nearest 0.1
            scale = Math.ceil(rawScale * 10.0) / 10.0;
        }
        return scale;
    }

    private void markFinished() {
        dateFinished = new Date();
    }

    private void fillFrameQueue() {
        // Stops at the queue's capacity of 3; offer() never throws on a full queue.
        while (this.frameQueue.offer(new FrameCaptureTask(this))) {
        }
    }

    public int getLastFrameDelay() {
        return lastFrameDelay;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFinished() {
        return dateFinished != null;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Recording recording = (Recording) o;
        // Identity is the identifier alone, matching hashCode.
        return identifier.equals(recording.identifier);

    }

    /**
     * Stores the given bitmap as the next frame file of this recording.
     *
     * @param context  Using context for resources
     * @param bitmap   Bitmap of frame.
     * @return Stored file
     */
    public File saveFrame(Context context, Bitmap bitmap) {
        long start = System.nanoTime();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap copied =  Bitmap.createBitmap(bitmap);
        // Convert bitmap to frame

        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        copied.copyPixelsToBuffer(buffer);
        ((Buffer) buffer).rewind();
        byte[] array = buffer.array();
        Frame frame = new Frame(array, width, height);

        // Prepare output directory
        File frameDir = CaptureUtils.getFrameFile(context, getIdentifier());
        // Number is 1 based index
        int num = overflowStrategy.getFrames().size() + 1;
        JNI.native_saveFrameFlip(frame.getPixels(), frameDir.toString(), num, false);

        DebugLog.logTiming("storeOverlayFrame", start);
        // Assumes the native call names the file by its index alone.
        return new File(frameDir, Integer.toString(num));
    }

    /**
     * Return a list of all frame file objects for the specific identifier.
     * Note: This method blocks and waits for all scheduled captures to complete.
     * @param context  Using context for resources
     * @return List of files
     */
    public List<File> getFrames(@NonNull Context context) {
        // Waits at most 200 ms, so captures still running after that are not included.
        waitForCaptures();
        return overflowStrategy.getFrames();
    }

    /**
     * Starts capturing the view repeatedly at the recording's frame rate.
     *
     * @param view View to render and capture
     */
    public void queueFrame(View view) {
        // Each call starts an independent ticker that reschedules itself, so calling twice doubles
        // the capture rate. The ticks carry this recording as their token, so cancelCaptures can
        // remove them alone.
        captureHandler.postAtTime(new FrameTicker(view), this, SystemClock.uptimeMillis());
    }

    /**
     * Captures a frame of the view using a free capture task, or discards the
     * frame when none is available.
     *
     * @param view View to Render and capture. Can be null.
     * @param forceRequest Request force capture.
     */
    public void captureFrame(@Nullable View view, boolean forceRequest) {
        // Non-blocking; it returns null when all three tasks are in use.
        FrameCaptureTask frameCapture = frameQueue.poll();
        if (frameCapture == null) {
            DebugLog.logDebugMessage("No available runnables, discarding frame");
        } else {
            frameCapture.setPendingView(view, forceRequest);

            // The capture itself runs on the screen capture's render thread
            screenCapture.runOnRenderThread(frameCapture);
        }
    }

    public void setScreenCapture(CaptureBase capture) {
        screenCapture = capture;
        screenCapture.setListener(this);
    }

    boolean hasOverlay() {
        // An image value of 0 means no overlay image is set.
        return lastFrameOverlayUrl != null || lastFrameOverlayImage != 0;
    }

    public boolean matchesConfig(@Nullable RecordingConfig config) {
        // With a null config, only the "default" recording matches.
        return config == null
                ? getIdentifier().equals("default")
                : getIdentifier().equals(config.getIdentifier());
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Resets the data for this recording.
     */
    public void reset() {
        // Stops ticking and capturing before marking the recording finished and clearing native
        // buffers.
        cancelCaptures();
        markFinished();
        if (screenCapture instanceof OpenGLScreenCapture) {
            DebugLog.logDebugMessage("Resetting capture buffers");
            JNI.native_resetCaptureBuffers();
        }
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    /**
     * Retrieve maximum frames limit.
     *
     * @return Max frames.
     */
    public int getMaxFrames() {
        return maxFrames;
    }

    /**
     * Retrieve overflow threshold.
     *
     * @return Overflow threshold.
     */
    public int getOverflowLimit() {
        return overflowStrategy.getOverflowLimit();
    }

    /**
     * @return Relative location of the peak frame in the recording.
     */
    public double getPeakLocation() {
        return peakLocation;
    }

    /**
     * Wait for all captures to finish processing before returning. Note, this blocks the calling
     * thread for up to 200 ms.
     */
    void waitForCaptures() {
        // Make sure we put a message in the queue to wait for and release a latch once done.
        final CountDownLatch latch = new CountDownLatch(1);
        // The latch opens only when the render thread reaches this task, which is posted after any
        // captures already queued.
        screenCapture.post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        try {
            // On timeout this only logs and returns, and the wait is not retried.
            if (!latch.await(200, TimeUnit.MILLISECONDS)) {
                DebugLog.logDebugMessage("Timed out while waiting for outstanding captures to finish");
            }
        } catch (InterruptedException ignored) { }
    }

    /**
     * Set width and height of recording.
     */
    @Override
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public int getPlaybackFrameRate() {
        return playbackFrameRate;
    }

    public void cancelCaptures() {
        // Removes this recording's pending ticks from the shared handler; those of other recordings
        // stay. A tick already running finishes first and then sees the count changed.
        synchronized (captureHandler) {
            cancels++;
            captureHandler.removeCallbacksAndMessages(this);
        }
        screenCapture.stopCapture();
        // Captures dropped from the render thread never return to the pool, so it is filled again.
        fillFrameQueue();
    }

    public String getLastFrameOverlayUrl() {
        return lastFrameOverlayUrl;
    }

    public OverflowStrategy getOverflowStrategy(){
        return this.overflowStrategy;
    }

    public int getLastFrameOverlayImage() {
        return lastFrameOverlayImage;
    }

    /**
     * Returns a string describing the current Recording instance.
     */
    @Override
    public String toString() {
        return "Recording{" +
                "screenCapture=" + screenCapture.getClass().getName() +
                ", overflowStrategy=" + overflowStrategy.describe() +
                ", identifier='" + identifier + '\'' +
                ", cropRect=" + cropRect +
                ", frameRate=" + frameRate +
                ", lastFrameDelay=" + lastFrameDelay +
                ", playbackFrameRate=" + playbackFrameRate +
                ", maxFrames=" + maxFrames +
                ", peakLocation=" + peakLocation +
                ", dateFinished=" + dateFinished +
                ", dateCreated=" + dateCreated +
                '}';
    }

    private class FrameTicker implements Runnable {
        private final View view;
        private final int cancelsAtStart = cancels;

        public FrameTicker(View view) {
            this.view = view;

        }

        /**
         * Captures a frame and reschedules itself for the configured framerate. If the capture results in a
         * RuntimeException, capturing for that replay will stop and the exception is logged.
         */
        @Override
        public void run() {
            try {
                synchronized (captureHandler) {
                    if (cancels != cancelsAtStart) {
                        return;
                    }
                    captureFrame(view, false);
                    // The delay is in whole milliseconds: 30 fps gives 33 ms. Above 1000 fps the
                    // delay is 0, and a frameRate of 0 throws ArithmeticException, which stops the
                    // ticker. Any exception ends rescheduling.
                    Recording.captureHandler.postAtTime(this, Recording.this, SystemClock.uptimeMillis() + 1000 / frameRate);
                }
            } catch (RuntimeException e) {
                DebugLog.logException(e);
            }
        }
    }

    private class FrameCaptureTask implements Runnable {
        private View view;
        private boolean reuseFrame;
        private final Object lock = new Object();
        private final Recording recording;

        FrameCaptureTask(Recording associatedRecording) {
            recording = associatedRecording;
        }

        public void setPendingView(@Nullable View view, boolean reuse) {
            // Locked because run() reads these fields on the render thread.
            synchronized (lock) {
                this.view = view;
                this.reuseFrame = reuse;
            }
        }

        @Override
        public void run() {
            long start = System.nanoTime();
            View captureView;
            boolean reuseFrame;
            // Takes a consistent snapshot so a concurrent setPendingView cannot mix one call's
            // view with another's flag.
            synchronized (lock) {
                captureView = view;
                reuseFrame = this.reuseFrame;
            }
            if (recording.overflowStrategy.shouldCapture(recording, reuseFrame)) {
                if (recording.screenCapture instanceof OpenGLScreenCapture) {
                    // Signals the native side before readFrame when capturing through OpenGL.
                    JNI.native_signalCaptureSemaphore();
                }
                Frame frame = recording.screenCapture.readFrame(captureView, recording.cropRect);
                // A null frame is simply skipped.
                if (frame != null) {
                    recording.overflowStrategy.addFrame(frame, recording.getIdentifier());
                }
            }
            // Returned to the pool even when no frame was captured, unless a refill took its place.
            recording.frameQueue.offer(this);
            DebugLog.logTiming("Recording.captureFrame", start);
        }
    }
}
