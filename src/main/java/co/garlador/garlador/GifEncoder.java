/*
 * Collects color counts through analyzeFrame, then encodes frames one at a time with addFrame and
 * closes the file with finish. The order matters: the dynamic palette is built once, when the
 * first frame is quantized, from the colors analyzed by then, so frames analyzed later don't shape
 * it. Each frame's RGBA bytes are packed into RGB ints and alpha is dropped. When the file can't
 * be opened, the error is logged and encoder stays null, and finish then returns false.
 */
package co.garlador.garlador;

import com.squareup.gifencoder.Color;
import com.squareup.gifencoder.ColorQuantizer;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.MedianCutQuantizer;
import com.squareup.gifencoder.Multiset;
import com.squareup.gifencoder.UniformQuantizer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Writes a looping GIF of width x height RGBA frames to a file, with Square's GIF encoder. A frame
 * of at most 256 colors keeps them; a frame of more takes the palette of the color table: DYNAMIC,
 * one palette made from the analyzed frames' colors; STATIC, a fixed uniform one.
 */
class GifEncoder implements ColorQuantizer {
    /**
     * Read from GifColors once, when the encoder is made; set it before the first addFrame to
     * choose a different table for this GIF.
     */
    GifColorTable colorTable = GifColors.colorTable;
    private final int width;
    /**
     * Maps each packed RGB value to the number of pixels of that color across all analyzed frames.
     */
    private final Map<Integer, Integer> analyzedColors = new HashMap<>();
    private Set<Color> palette;
    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;

    GifEncoder(int width, int height, String path) {
        this.width = width;
        try {
            out = new FileOutputStream(path);
            // A loop count of 0 makes the GIF repeat forever.
            encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
        } catch (IOException e) {
            DebugLog.logWarning("Could not open GIF %s: %s", path, e);
        }
    }

    private static int[] toRgb(byte[] rgba) {
        // Each byte is masked with 0xFF, because Java bytes are signed and would otherwise set the
        // high bits. The bytes 0x12, 0x34, 0x56, 0xFF give 0x123456, with alpha ignored; trailing
        // bytes that don't make up a whole pixel are dropped.
        int[] rgb = new int[rgba.length / 4];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = (rgba[4 * i] & 0xFF) << 16 | (rgba[4 * i + 1] & 0xFF) << 8 | rgba[4 * i + 2] & 0xFF;
        }
        return rgb;
    }

    void analyzeFrame(byte[] rgba) {
        for (int color : toRgb(rgba)) {
            Integer count = analyzedColors.get(color);
            // For a frame of four pixels, three of them white, the count for white rises by 3.
            analyzedColors.put(color, count == null ? 1 : count + 1);
        }
    }

    void addFrame(byte[] rgba, int delayMillis) {
        ImageOptions options = new ImageOptions().setDelay(delayMillis, TimeUnit.MILLISECONDS)
                .setColorQuantizer(colorTable == GifColorTable.STATIC ? UniformQuantizer.INSTANCE : this);
        try {
            encoder.addImage(toRgb(rgba), width, options);
        } catch (IOException e) {
            // Write failures reach the caller as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The dynamic palette: made once, from the analyzed colors and those of the first frame that
     * needs it.
     */
    @Override
    public Set<Color> quantize(Multiset<Color> colors, int maxColorCount) {
        if (palette == null) {
            // The analyzed counts are added to those of the frame being encoded, so a frame that
            // was also analyzed counts twice.
            for (Map.Entry<Integer, Integer> entry : analyzedColors.entrySet()) {
                colors.add(Color.fromRgbInt(entry.getKey()), entry.getValue());
            }
            // The set that comes back is reused unchanged for every later frame, whatever that
            // frame's colors.
            palette = MedianCutQuantizer.INSTANCE.quantize(colors, maxColorCount);
        }
        return palette;
    }

    boolean finish() {
        try {
            // Writes the end of the GIF and then closes the file; with no encoder the call throws
            // NullPointerException, and finish returns false.
            encoder.finishEncoding();
            out.close();
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }
}
