/*
 * Keeps a bounded timelapse by storing only every rate-th frame and doubling the rate when too
 * many files pile up. shouldCapture advances frameNumber and checks a countdown to decide whether
 * a frame is stored. addFrame saves it under frameNumber, thins the files when over the limit, and
 * resets the countdown. initialize sets fresh state, and getState and restore carry the state
 * across saves as strings.
 */
package co.garlador.garlador;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class TimelapseBuffer
        extends OverflowStrategy {
    /**
     * Transient fields are skipped by Gson, so state is carried through getState and restore
     * instead.
     */
    transient SparseFrameBuffer frames;
    transient int framesBeforeStorage;
    transient int rate;
    transient int frameNumber;
    transient int framesOnDisk;
    transient File garladorDirectory;
    transient File bufferDirectory;
    transient int maxFrames;

    protected TimelapseBuffer(Context context) {
        super(context);
        this.garladorDirectory = CaptureUtils.getGarladorDirectory(context);
    }

    private void
    evictExcessFrames() {
        // deleteSparseFrames removes rate/2, then every rate after it, up to frameNumber. After
        // doubling to 2 that removes the odd numbers; at 4 it removes 2, 6, 10 and so on, leaving
        // only multiples of the new rate.
        int deletedFrames = this.frames.deleteSparseFrames(this.frameNumber, this.rate);
        this.framesOnDisk -= deletedFrames;
    }

    @Override
    public Map<String, String> getState() {
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("maxFrames", String.valueOf(this.maxFrames));
        // getState needs initialize or restore first, since bufferDirectory is set only there.
        attrs.put("bufferDirectory", this.bufferDirectory.getPath());
        attrs.put("garladorDirectory", this.garladorDirectory.getPath());
        attrs.put("rate", String.valueOf(this.rate));
        attrs.put("framesBeforeNextStorage", String.valueOf(this.framesBeforeStorage));
        attrs.put("frameNumber", String.valueOf(this.frameNumber));
        attrs.put("framesOnDisk", String.valueOf(this.framesOnDisk));
        return attrs;
    }

    @Override
    public String getName() {
        return "timelapse";
    }

    @Override
    public void addFrame(Frame frame, String recordingIdentifier) {
        this.frames.saveFrameAt(frame, this.frameNumber);
        this.framesOnDisk++;
        // The limit is a third above maxFrames, rounded down: maxFrames 90 allows 120 files before
        // thinning.
        int maxFrames = (this.maxFrames * 4) / 3;
        if (this.framesOnDisk > maxFrames) {
            // The 2^20 cap keeps rate*2 within int range.
            this.rate = (int) Math.min(this.rate * 2, Math.pow(2, 20));
            this.evictExcessFrames();
        }
        // This counts down to the next multiple of rate. At frameNumber 6 with rate 4 it gives 2,
        // so frame 7 is skipped and frame 8 is stored.
        this.framesBeforeStorage = this.rate - this.frameNumber % this.rate;
    }

    @Override
    public void
    initialize(Recording recording) {
        this.bufferDirectory = CaptureUtils.getRecordingDirectory(
                this.context,
                recording.getIdentifier());
        this.frames = new SparseFrameBuffer(this.bufferDirectory);
        // Countdown 1, rate 1 and frameNumber -1 make the first shouldCapture store frame 0.
        this.framesBeforeStorage = 1;
        this.rate = 1;
        this.frameNumber = -1;
        this.maxFrames = recording.getMaxFrames();
    }


    public void
    restore(Map<String, String> attrs) {
        // Keys must match those written by getState; a missing number key makes Integer.valueOf
        // throw NumberFormatException.
        this.garladorDirectory = new File(attrs.get("garladorDirectory"));
        this.rate = Integer.valueOf(attrs.get("rate"));
        this.framesBeforeStorage = Integer.valueOf(attrs.get("framesBeforeNextStorage"));
        this.frameNumber = Integer.valueOf(attrs.get("frameNumber"));
        this.framesOnDisk = Integer.valueOf(attrs.get("framesOnDisk"));
        this.bufferDirectory = new File(attrs.get("bufferDirectory"));
        this.frames = SparseFrameBuffer.create(this.bufferDirectory);
        this.maxFrames = Integer.valueOf(attrs.get("maxFrames"));
    }

    @Override
    public boolean shouldCapture(Recording recording, boolean didStartRecording) {
        this.framesBeforeStorage -= 1;
        if (!didStartRecording) {
            // Advance to the next frame number
            this.frameNumber += 1;
        } else {
            // Capture now and skip ahead to the next multiple of the rate
            this.framesBeforeStorage = 0;
            // This rounds up to the next multiple of rate: 5 with rate 4 gives 8, and an exact
            // multiple moves a full rate ahead, from 8 to 12.
            this.frameNumber += rate - (frameNumber % rate);
        }

        return this.framesBeforeStorage <= 0;
    }

    @Override
    public List<File> getFrames() {
        return this.frames.getFrames();
    }

    @Override
    public int getFrameCount() {
        // This is files saved minus those deleted by thinning, not what getFrames returns after
        // its range filter.
        return this.framesOnDisk;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH,
                "TimelapseBuffer(frameNumber=%d, rate=%d, , framesBeforeStorage=%d, framesOnDisk=%d)",
                this.frameNumber,
                this.rate,
                this.framesBeforeStorage,
                this.framesOnDisk);
    }
}
