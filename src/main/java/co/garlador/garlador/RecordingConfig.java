/*
 * Static volatile fields hold capture settings for all recordings, while each instance holds only
 * its identifier and its overflow strategy. The instance getters read the shared statics, so a
 * change to a setting affects every config, including those already made. volatile makes each
 * value visible across threads, but settings changed together are not changed as one step.
 */
package co.garlador.garlador;

import android.content.Context;
import android.graphics.Rect;

/**
 * Options of a recording. The capture settings are defaults shared by all recordings, set through
 * Garlador's setters; a config names the recording they apply to.
 */
public class RecordingConfig {
    /**
     * Defaults: 10 frames per second captured and played back and at most 50 frames, so a full
     * recording covers 50 / 10 = 5 seconds; the last frame is held for 1000 ms.
     */
    private static volatile int frameRate = 10;
    private static volatile int playbackFrameRate = 10;
    private static volatile int maxFrames = 50;
    private static volatile int lastFrameDelay = 1000;
    private static volatile double peakLocation = 0.5;
    /**
     * 0 until set, a value Android never uses as a resource id.
     */
    private static volatile int lastFrameOverlayRes;
    private static volatile String lastFrameOverlay;
    private static volatile CaptureBase screenCapture;
    // The app's context, which the default overflow strategy is built with; RecordingManager sets it.
    static volatile Context context;

    /**
     * Recordings not named through id() all share "default".
     */
    private String identifier = "default";
    // The strategy of the recording; when none is given, a new highlight strategy.
    OverflowStrategy overflowStrategy;

    public RecordingConfig() {
    }

    public RecordingConfig id(String identifier) {
        // Returns this, so calls chain: new RecordingConfig().id("level-end").
        this.identifier = identifier;
        return this;
    }

    static RecordingConfig defaultConfig() {
        return new RecordingConfig();
    }

    /**
     * The capture that setCaptureMethod chose, or a new View capture.
     */
    static CaptureBase defaultScreenCapture() {
        // Without a chosen capture, each call returns a separate new ScreenCapture with its own
        // started flag and size.
        return screenCapture != null ? screenCapture : new ScreenCapture();
    }

    static void applyCaptureSettings(CaptureBase capture) {
        screenCapture = capture;
    }

    static void setFrameRate(int rate) {
        frameRate = rate;
    }

    static void setPlaybackFrameRate(int rate) {
        playbackFrameRate = rate;
    }

    static void setMaxFrames(int frames) {
        maxFrames = frames;
    }

    static void setLastFrameDelay(int delayMillis) {
        lastFrameDelay = delayMillis;
    }

    static void setLastFrameOverlayRes(int drawable) {
        lastFrameOverlayRes = drawable;
    }

    static void setLastFrameOverlay(String asset) {
        lastFrameOverlay = asset;
    }

    static void setPeakLocation(double peak) {
        peakLocation = peak;
    }

    public String getIdentifier() {
        return identifier;
    }

    Rect getCropRect() {
        // Always null here: no cropping.
        return null;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getPlaybackFrameRate() {
        return playbackFrameRate;
    }

    public int getMaxFrames() {
        return maxFrames;
    }

    public int getLastFrameDelay() {
        return lastFrameDelay;
    }

    public double getPeakLocation() {
        return peakLocation;
    }

    String getLastFrameOverlayUrl() {
        return lastFrameOverlay;
    }

    int getLastFrameOverlayImage() {
        return lastFrameOverlayRes;
    }

    OverflowStrategy getOverflowStrategy() {
        // When none is set, each call builds a new strategy from the static context and does not
        // store it, so context must be set first, and state registered on one result is gone on
        // the next call.
        return overflowStrategy != null ? overflowStrategy : new HighlightOverflowStrategy(context);
    }
}
