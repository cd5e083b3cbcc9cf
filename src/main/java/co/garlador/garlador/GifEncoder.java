package co.garlador.garlador;

/**
 * Writes a GIF of width x height RGBA frames to a file. Its body comes with part 2 of the
 * Garlador work.
 */
class GifEncoder {
    GifColorTable colorTable = GifColors.colorTable;

    GifEncoder(int width, int height, String path) {
    }

    void analyzeFrame(byte[] rgba) {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    void addFrame(byte[] rgba, int delayMillis) {
        throw new UnsupportedOperationException("Garlador part 2");
    }

    boolean finish() {
        return false;
    }
}
