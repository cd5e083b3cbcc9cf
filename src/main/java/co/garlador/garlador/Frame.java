/*
 * Holds one image's RGBA bytes and its size. Each instance registers with the native side through
 * JNI.attachFrame when it is created, and the handle that call returns identifies it there.
 */
package co.garlador.garlador;

/**
 * One captured image: width x height RGBA pixels, known to the native side by its handle.
 */
class Frame {
    private final int width;
    private final int height;
    private byte[] pixels;
    /**
     * Field initializers run before the constructor body, so attachFrame receives the object
     * before pixels, width and height are set.
     */
    private final long nativeHandle = JNI.attachFrame(this);

    Frame(int width, int height) {
        // Four bytes per pixel: a 100 × 50 frame gets 20,000 bytes.
        this(new byte[width * height * 4], width, height);
    }

    Frame(byte[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    byte[] getPixels() {
        return pixels;
    }

    void setPixels(byte[] pixels) {
        this.pixels = pixels;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    long getNativeHandle() {
        return nativeHandle;
    }
}
