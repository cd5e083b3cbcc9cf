/*
 * Holds the frame file paths, the time in ms that the last frame is held and the playback rate,
 * all set once in the constructor.
 */
package co.garlador.garlador;

/**
 * The frames of a recording's preview and how to play them.
 */
public class PreviewData {
    private final String[] framePaths;
    private final int lastFrameDelayMs;
    private final int playbackFrameRate;

    public PreviewData(String[] framePaths, int lastFrameDelayMs, int playbackFrameRate) {
        this.framePaths = framePaths;
        this.lastFrameDelayMs = lastFrameDelayMs;
        this.playbackFrameRate = playbackFrameRate;
    }

    public String[] getFramePaths() {
        // Returns the array itself, not a copy, so a caller's changes show through.
        return framePaths;
    }

    public int getLastFrameDelayMs() {
        return lastFrameDelayMs;
    }

    public int getPlaybackFrameRate() {
        return playbackFrameRate;
    }
}
