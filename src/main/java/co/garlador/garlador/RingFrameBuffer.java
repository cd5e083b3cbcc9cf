/*
 * Keeps frames on disk as a fixed ring of files named 0 to capacity-1, overwriting the oldest once
 * full. addFrame writes at frameCount modulo capacity, and getFrames rebuilds the oldest-to-newest
 * order from that count alone.
 */
package co.garlador.garlador;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class RingFrameBuffer extends FrameBuffer {
    int frameCount;
    int capacity;

    public RingFrameBuffer(File directory, int capacity) {
        super(directory);
        this.capacity = capacity;
        this.frameCount = 0;
    }

    public static
    RingFrameBuffer create(File directory) {
        return new RingFrameBuffer(directory, RecordingConfig.defaultConfig().getMaxFrames());
    }

    private File frameFile(int index) {
        return new File(this.directory, Integer.toString(index));
    }

    @Override
    List<File> getFrames() {
        ArrayList<File> frames = new ArrayList<File>();

        if (this.frameCount <= this.capacity) {
            for (int i = 0; i < this.frameCount; i++) {
                frames.add(frameFile(i % this.capacity));
            }
        } else {
            // After wrapping, the oldest file is the next to be overwritten: with capacity 4 and
            // frameCount 6 the order is 2, 3, 0, 1.
            int start = this.frameCount % this.capacity;
            for (int count = this.capacity; count > 0; --count) {
                frames.add(frameFile(start));
                ++start;
                start %= this.capacity;
            }
        }

        return frames;
    }

    /**
     * Saves a frame to disk at the next index of the ring.
     *
     * @param frame the frame to save
     */
    public void addFrame(Frame frame) {
        // The post-increment uses the old count as the index, so with capacity 4 the fifth frame
        // (count 4) overwrites file 0.
        JNI.native_saveFrame(
                frame.getNativeHandle(),
                this.directory.toString(),
                this.frameCount++ % this.capacity
        );
    }
}
