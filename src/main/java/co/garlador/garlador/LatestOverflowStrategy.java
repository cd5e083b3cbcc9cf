/*
 * Keeps only the latest frames of a recording in a RingFrameBuffer backed by the recording's own
 * directory, and reports itself under the name "latest". initialize must run before addFrame,
 * getState, getFrames or getFrameCount, because those use the buffer it creates. restore rebuilds
 * the same state from the map getState writes.
 */
package co.garlador.garlador;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LatestOverflowStrategy extends OverflowStrategy {
    /**
     * Transient, so serializers skip these fields; getState and restore carry this state
     * instead.
     */
    private transient RingFrameBuffer queue;
    /**
     * Package-private, so code in the same package can reach the recording directory.
     */
    transient File directory;

    protected LatestOverflowStrategy(Context context) {
        super(context);
    }

    @Override
    public Map<String, String> getState() {
        Map<String, String> metadata = new HashMap<>();
        metadata.put("recordingDirectory", directory.getPath());
        // The frame count and capacity are written as decimal strings and parsed back by restore.
        metadata.put("size", Integer.toString(queue.frameCount));
        metadata.put("maxSize", Integer.toString(queue.capacity));

        return metadata;
    }

    @Override
    public String getName() {
        return "latest";
    }

    @Override
    public void addFrame(Frame frame, String recordingIdentifier) {
        queue.addFrame(frame);
    }

    @Override
    public void initialize(Recording recording) {
        this.directory = CaptureUtils.getRecordingDirectory(context, recording.getIdentifier());
        // The ring capacity is the recording's maximum frame count, so only that many of the
        // newest frames are kept.
        this.queue = new RingFrameBuffer(directory, recording.getMaxFrames());
    }

    /**
     * Expects the three keys written by getState. The stored size and maxSize overwrite
     * whatever RingFrameBuffer.create restored.
     */
    public void restore(Map<String, String> metadata) {
        directory = new File(metadata.get("recordingDirectory"));
        queue = RingFrameBuffer.create(directory);
        queue.frameCount = Integer.parseInt(metadata.get("size"));
        queue.capacity = Integer.parseInt(metadata.get("maxSize"));
    }

    @Override
    public List<File> getFrames() {
        return queue.getFrames();
    }

    @Override
    public int getFrameCount() {
        return queue.frameCount;
    }
}
