package co.garlador.garlador;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Each frame is a file named by its decimal frame number, so gaps between numbers are allowed.
 */
class SparseFrameBuffer
        extends FrameBuffer {
    // The highlight and window that HighlightOverflowStrategy keeps. getFrames gives the window's
    // frames when it covers the highlight, else the highlight's; unset, the window covers all.
    int highlightStart;
    int highlightEnd;
    int windowStart;
    int windowEnd = Integer.MAX_VALUE;

    public SparseFrameBuffer(File directory) {
        super(directory);
    }

    public static
    SparseFrameBuffer create(File directory) {
        return new SparseFrameBuffer(directory);
    }

    /**
     * Presupposes that another rate was less than the current rate and therefore one should find
     * numbers multiples of the last rate to delete.
     *
     * @param frames the current frame number
     * @param rate   the current sampling rate
     * @return Integer count of deleted frames.
     */
    public int deleteSparseFrames(int frames, int rate) {
        // Deletes the numbers that are rate/2 mod rate. E.g. rate 4 and frames 12 remove 2, 6 and
        // 10, leaving the multiples of 4. Files that are already absent are not counted.
        int deletedFrames = 0;
        int startIndex = rate / 2;
        int lastFrame = frames;

        // Step back from a frame number that is a multiple of the rate
        if (lastFrame % rate == 0) {
            lastFrame--;
        }

        for (int i = startIndex; i <= lastFrame; i += rate) {
            File frame = new File(this.directory,
                    String.format(Locale.ENGLISH, "%d", i));

            if (frame.delete()) {
                deletedFrames++;
            }
        }

        return deletedFrames;
    }

    @Override
    List<File> getFrames() {
        File[] files = this.directory.listFiles();
        if (files == null) {
            DebugLog.logDebugFormatted("Could not get frames from invalid directory: %s",
                    this.directory.toString());
            return new ArrayList<File>();
        }

        // Sorted numerically because listFiles order is unspecified and "10" sorts before "2" as
        // text. Every file name must parse as an int.
        Arrays.sort(files, new Comparator() {
            private int parseIndex(File file) {
                return Integer.parseInt(file.getName());
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFiles((File) lhs, (File) rhs);
            }

            public int compareFiles(File a, File b) {
                return parseIndex(a) - parseIndex(b);
            }
        });
        boolean useWindow = windowStart <= highlightStart;
        List<File> frames = new ArrayList<File>();
        for (File file : files) {
            int number = Integer.parseInt(file.getName());
            if (number >= (useWindow ? windowStart : highlightStart) && number <= (useWindow ? windowEnd : highlightEnd)) {
                frames.add(file);
            }
        }
        return frames;
    }

    void deleteFrame(int frameNumber) {
        new File(this.directory, Integer.toString(frameNumber)).delete();
    }

    void setHighlightRange(int start, int end) {
        highlightStart = start;
        highlightEnd = end;
    }

    void setWindowRange(int start, int end) {
        windowStart = start;
        windowEnd = end;
    }

    /**
     * Saves a {@link Frame} to disk at the given index
     *
     * @param frame       the frame to save
     * @param frameNumber the index used as file name
     */
    public void saveFrameAt(Frame frame, int frameNumber) {
        JNI.native_saveFrame(frame.getNativeHandle(), this.directory.toString(), frameNumber);
    }
}
