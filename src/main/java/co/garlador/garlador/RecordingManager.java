package co.garlador.garlador;

import android.content.Context;
import android.view.View;

/**
 * Runs the recordings: starts, captures, pauses and stops them, and finds them by id. Its bodies
 * come with part 2 of the Garlador work; until then only pausing works.
 */
class RecordingManager {
    private static volatile boolean keepCompletedRecordings;

    private final Context context;
    private final RecordingStorage storage;
    private Recording current;

    RecordingManager(Context context, RecordingStorage storage) {
        this.context = context;
        this.storage = storage;
    }

    static void setKeepCompletedRecordings(boolean keep) {
        keepCompletedRecordings = keep;
    }

    void pause() {
        if (current != null) {
            current.cancelCaptures();
        }
    }

    void start(View view, RecordingConfig config) {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    void captureFrame(View view, RecordingConfig config) {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    void stop() {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    void deleteRecording(String recordingId) {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    int getFrameCount(String recordingId) {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    Recording getRecording(RecordingConfig config) {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    void registerScore(int diff) {
        throw new UnsupportedOperationException("Garlador part 2");
    }
}
