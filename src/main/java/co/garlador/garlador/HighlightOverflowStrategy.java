/*
 * Chooses the best-scoring stretch of recorded frames. Scores added with addScore pile up until
 * the next addFrame, which gives them to that frame and saves it to a SparseFrameBuffer. It also
 * moves a window of at most maxFrames frames, deleting frames that leave it unless they belong to
 * the highlight, the best window kept so far. A decayed intensity tracks recent scores; once it
 * has gone framesAfterPeak frames without a new best, the window may replace the highlight and the
 * old highlight's frames are deleted. initialize or restore must run before addFrame, and toMap
 * and restore carry the state as strings.
 */
package co.garlador.garlador;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

class HighlightOverflowStrategy extends OverflowStrategy {
    private ScoredRange highlight;
    private ScoredRange window;
    private int maxFrames;
    private int framesAfterPeak;
    private double maxIntensity;
    private int framesSinceBest;
    private int frameNumber;
    /**
     * Atomic, so a score added while addFrame takes the total with getAndSet(0) is neither lost
     * nor counted twice.
     */
    private AtomicInteger pendingScore;
    /**
     * Scores of the frames in the window, oldest first; slideWindow drops the head once the window
     * is full, so the list holds at most maxFrames entries.
     */
    private LinkedList<Integer> frameScores;

    /**
     * Transient fields are left out of default serialization; toMap and restore carry these paths
     * explicitly.
     */
    transient File garladorDir;
    transient File bufferDir;

    transient SparseFrameBuffer frameStore;

    protected HighlightOverflowStrategy(Context context) {
        super(context);
        garladorDir = CaptureUtils.getGarladorDirectory(context);
    }

    // Latest frame score plus the earlier ones, each decayed by 0.9 per frame of age
    private double weightedScore() {
        double score = 0;
        // Needs at least one score, which addFrame always adds first. Example: scores [2, 4, 6]
        // give 2 * 0.9^3 + 4 * 0.9^2 + 6 = 1.458 + 3.24 + 6 = 10.698.
        for (int i = 0; i < frameScores.size() - 1; i++) {
            score += frameScores.get(i) * Math.pow(0.9, frameScores.size() - i);
        }
        return score + frameScores.get(frameScores.size() - 1);
    }

    private void slideWindow() {
        // With maxFrames 100, adding frame 100 discards frame 0; for the first 100 frames the
        // index is negative and isOutsideHighlight rejects it.
        int frameToDiscard = window.end - maxFrames;
        if (isOutsideHighlight(frameToDiscard)) {
            frameStore.deleteFrame(frameToDiscard);
        }

        // With maxFrames 3, frame 3 drops the score of frame 0 and moves the window to 1..3,
        // keeping frameScores and window.score in step with the window.
        if (frameNumber >= maxFrames) {
            int oldFrameScore = frameScores.remove(0);
            window.start = frameToDiscard + 1;
            window.score -= oldFrameScore;
        }
    }

    private void addFrame(Frame frame) {
        int score = pendingScore.getAndSet(0);
        frameScores.add(score);

        window.end = frameNumber;
        window.score += score;

        frameStore.saveFrameAt(frame, frameNumber);
    }

    private void setFramesAfterPeak(Recording recording) {
        // Example: peak location 0.75 and maxFrames 40 give ceil(30) = 30 frames up to the peak,
        // so framesAfterPeak is 10; the clamp keeps the result between 0 and maxFrames - 1.
        int peakFramesCount = (int) Math.ceil(recording.getPeakLocation() * maxFrames);
        if (peakFramesCount > maxFrames) {
            peakFramesCount = maxFrames;
        } else if (peakFramesCount <= 0) {
            peakFramesCount = 1;
        }

        framesAfterPeak = maxFrames - peakFramesCount;
    }

    private boolean isOutsideHighlight(int frameNumber) {
        // Frames inside the highlight survive leaving the window; negative indices name no frame.
        return frameNumber >= 0 && (frameNumber < highlight.start || frameNumber > highlight.end);
    }

    private void updateIntensity() {
        double intensity = weightedScore();

        // An equal intensity also counts as a new best and resets the counter.
        if (intensity >= maxIntensity) {
            maxIntensity = intensity;
            framesSinceBest = 0;
        } else {
            framesSinceBest++;
        }
    }

    private void setHighlight() {
        DebugLog.logDebugFormatted("Setting highlight from %d to %d with score %d", window.start, window.end, window.score);

        highlight.end = window.end;
        highlight.start = window.start;
        highlight.score = window.score;
    }

    private void clearOldHighlight() {
        // Frames still in the window stay; example: highlight 10..50 with window 40..139 deletes
        // frames 10..39.
        int end = Math.min(highlight.end, window.start - 1);

        DebugLog.logDebugFormatted("Deleting existing highlight from %d to %d", highlight.start, end);

        for (int i = highlight.start; i <= end; i++) {
            frameStore.deleteFrame(i);
        }
    }

    private void maybeUpdateHighlight() {
        // On a tie, a window lying wholly after the old highlight wins.
        if (window.score > highlight.score
                || (window.score == highlight.score && window.start > highlight.end)) {

            clearOldHighlight();
            setHighlight();
        }
    }

    @Override
    public Map getState() {
        return toMap();
    }

    @Override
    public String getName() {
        return "highlight";
    }

    @Override
    public void addScore(int score) {
        pendingScore.getAndAdd(score);
    }

    @Override
    public void addFrame(Frame frame, String recordingIdentifier) {
        addFrame(frame);
        slideWindow();
        updateIntensity();

        // Equality, not >=, gives one comparison per plateau: the counter keeps growing afterwards
        // until a new best resets it.
        if (framesSinceBest == framesAfterPeak) {
            maybeUpdateHighlight();
        }

        // Incremented last, so the helpers above see the index of the frame being added.
        frameNumber++;
    }

    @Override
    public void initialize(Recording recording) {
        bufferDir = CaptureUtils.getRecordingDirectory(context, recording.getIdentifier());
        frameStore = new SparseFrameBuffer(bufferDir);

        maxFrames = recording.getMaxFrames();
        setFramesAfterPeak(recording);

        highlight = new ScoredRange(0, 0, 0);
        window = new ScoredRange(0, 0, 0);

        pendingScore = new AtomicInteger(0);
        frameScores = new LinkedList<>();
        maxIntensity = 0;
        framesSinceBest = 0;
        frameNumber = 0;
    }

    public void restore(Map<String, String> state) {
        garladorDir = new File(state.get("garladorDirectory"));
        bufferDir = new File(state.get("bufferDirectory"));
        frameStore = SparseFrameBuffer.create(bufferDir);

        maxFrames = Integer.valueOf(state.get("maxFrames"));
        framesAfterPeak = Integer.valueOf(state.get("framesAfterPeak"));

        int highlightStart = Integer.valueOf(state.get("curHighlightStart"));
        int highlightEnd = Integer.valueOf(state.get("curHighlightEnd"));
        int highlightScore = Integer.valueOf(state.get("curHighlightScore"));
        highlight = new ScoredRange(highlightStart, highlightEnd, highlightScore);

        int windowStart = Integer.valueOf(state.get("curWindowStart"));
        int windowEnd = Integer.valueOf(state.get("curWindowEnd"));
        int windowScore = Integer.valueOf(state.get("curWindowScore"));
        window = new ScoredRange(windowStart, windowEnd, windowScore);

        frameNumber = Integer.valueOf(state.get("frameNumber"));
        maxIntensity = Double.valueOf(state.get("maxIntensity"));
        framesSinceBest = Integer.valueOf(state.get("boringFrameNumber"));

        pendingScore = new AtomicInteger(Integer.valueOf(state.get("frameScore")));
        frameScores = new LinkedList<>();
        // toMap writes the list with LinkedList.toString, such as "[2, 4, 6]"; splitting on
        // brackets, commas and spaces recovers the numbers, and "[]" yields none.
        StringTokenizer st = new StringTokenizer(state.get("frameScores"), "[, ]");
        while (st.hasMoreTokens()) {
            Integer frameScore = Integer.valueOf(st.nextToken());
            frameScores.add(frameScore);
        }
    }

    @Override
    public List<File> getFrames() {
        if (frameNumber == 0) {
            return new ArrayList<>();
        } else {
            // A last comparison lets the final window win even if its intensity never went
            // framesAfterPeak frames without a new best.
            maybeUpdateHighlight();
            frameStore.setHighlightRange(highlight.start, highlight.end);
            frameStore.setWindowRange(window.start, window.end);
            return frameStore.getFrames();
        }
    }

    @Override
    public int getFrameCount() {
        return frameNumber;
    }

    public HashMap<String, String> toMap() {
        HashMap<String, String> state = new HashMap<>();
        state.put("bufferDirectory", bufferDir.getPath());
        state.put("garladorDirectory", garladorDir.getPath());
        state.put("maxFrames", Integer.toString(maxFrames));
        state.put("framesAfterPeak", Integer.toString(framesAfterPeak));
        state.put("curHighlightStart", Integer.toString(highlight.start));
        state.put("curHighlightEnd", Integer.toString(highlight.end));
        state.put("curHighlightScore", Integer.toString(highlight.score));
        state.put("curWindowStart", Integer.toString(window.start));
        state.put("curWindowEnd", Integer.toString(window.end));
        state.put("curWindowScore", Integer.toString(window.score));
        state.put("frameScore", pendingScore.toString());
        state.put("frameScores", frameScores.toString());
        state.put("maxIntensity", Double.toString(maxIntensity));
        state.put("frameNumber", Integer.toString(frameNumber));
        state.put("boringFrameNumber", Integer.toString(framesSinceBest));
        return state;
    }

    /**
     * Inclusive frame range with the sum of its frame scores.
     */
    private static class ScoredRange {
        private int start;
        private int end;
        private int score;

        public ScoredRange(int start, int end, int score) {
            this.start = start;
            this.end = end;
            this.score = score;
        }
    }
}
