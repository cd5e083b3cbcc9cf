/*
 * Static offset from device time to server time in milliseconds; now adds it to the device clock,
 * e.g. an offset of -2000 puts now two seconds behind the device.
 */
package co.garlador.garlador;

/**
 * The SDK's clock: device time corrected by the offset to the server's clock.
 */
final class TimeOffset {
    /**
     * volatile, so a new offset is seen by every thread.
     */
    private static volatile long offset;

    static void setOffset(long offsetMillis) {
        offset = offsetMillis;
    }

    static long getOffset() {
        return offset;
    }

    static long now() {
        return System.currentTimeMillis() + offset;
    }
}
