package co.garlador.garlador;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Decides which frames of a recording are kept once it has more than it may hold.
 * Part 2 of the Garlador work gives the calls that Recording makes their forwarding to the names
 * each strategy implements.
 */
abstract class OverflowStrategy {
    transient Context context;

    OverflowStrategy(Context context) {
        this.context = context;
    }

    void register(Recording recording) {
        initialize(recording);
    }

    public void initialize(Recording recording) {
    }

    public boolean shouldCapture(Recording recording, boolean didStartRecording) {
        return true;
    }

    public void addFrame(Frame frame, String recordingIdentifier) {
        onFrame(frame, recordingIdentifier);
    }

    public void onFrame(Frame frame, String recordingIdentifier) {
    }

    public void addScore(int score) {
    }

    List<File> getFrameFiles() {
        return getFrames();
    }

    public abstract List<File> getFrames();

    int getOverflowLimit() {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    public Map<String, String> getState() {
        return getMetadata();
    }

    public Map<String, String> getMetadata() {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    public String getName() {
        return getStrategyName();
    }

    public String getStrategyName() {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    public int getFrameNumber() {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    public int getFrameCount() {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    public int getFramesOnDisk() {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    String describe() {
        return getName() + getState();
    }
}
