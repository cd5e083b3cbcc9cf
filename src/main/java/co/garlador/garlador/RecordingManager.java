package co.garlador.garlador;

import android.content.Context;
import android.view.View;

import java.io.File;

/**
 * Runs the recordings: starts, captures, pauses and stops them, and finds them by id. The recording
 * last used is kept here; a paused or stopped one is saved, once its last capture is done.
 */
class RecordingManager {
    private static volatile boolean keepCompletedRecordings;

    private final Context context;
    private final RecordingStorage storage;
    private Recording current;

    RecordingManager(Context context, RecordingStorage storage) {
        this.context = context;
        this.storage = storage;
        RecordingConfig.context = context;
    }

    static void setKeepCompletedRecordings(boolean keep) {
        keepCompletedRecordings = keep;
    }

    void pause() {
        if (current != null) {
            current.cancelCaptures();
            current.waitForCaptures();
            storage.saveRecording(current);
        }
    }

    void start(View view, RecordingConfig config) {
        Recording recording = open(config);
        recording.cancelCaptures();
        recording.queueFrame(view);
    }

    void captureFrame(View view, RecordingConfig config) {
        open(config).captureFrame(view, true);
    }

    void stop() {
        if (current != null) {
            current.reset();
            current.waitForCaptures();
            storage.saveRecording(current);
        }
    }

    void deleteRecording(String recordingId) {
        if (current != null && current.getIdentifier().equals(recordingId)) {
            current.cancelCaptures();
            current = null;
        }
        File directory = CaptureUtils.getRecordingDirectory(context, recordingId);
        File[] files = directory.listFiles();
        for (File file : files != null ? files : new File[0]) {
            file.delete();
        }
        directory.delete();
        CaptureUtils.getRecordingFile(context, recordingId).delete();
        CaptureUtils.getGifFile(context, recordingId).delete();
    }

    int getFrameCount(String recordingId) {
        return getRecording(new RecordingConfig().id(recordingId)).getOverflowStrategy().getFrameCount();
    }

    /**
     * The recording last used, else the saved one, else a new one without frames.
     */
    Recording getRecording(RecordingConfig config) {
        if (current != null && current.matchesConfig(config)) {
            return current;
        }
        Recording recording = storage.loadRecording(config.getIdentifier());
        return recording != null ? recording : new Recording(config);
    }

    void registerScore(int diff) {
        if (current != null) {
            current.getOverflowStrategy().addScore(diff);
        }
    }

    /**
     * Makes the config's recording the current one: the last one used or the saved one, unless it
     * was completed and completed recordings are not kept; else a new one.
     */
    private Recording open(RecordingConfig config) {
        if (config == null) {
            config = RecordingConfig.defaultConfig();
        }
        if (current == null || !current.matchesConfig(config)) {
            pause();
            current = storage.loadRecording(config.getIdentifier());
        }
        if (current == null || current.isFinished() && !keepCompletedRecordings) {
            deleteRecording(config.getIdentifier());
            current = new Recording(config);
        }
        return current;
    }
}
