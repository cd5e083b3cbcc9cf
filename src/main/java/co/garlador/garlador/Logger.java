package co.garlador.garlador;

/**
 * {@link DebugLog} with the short names that the capture and event classes use.
 */
class Logger extends DebugLog {
    static void debug(String format, Object... args) {
        logDebugFormatted(format, args);
    }

    static void timing(String message, long start) {
        logTiming(message, start);
    }

    static void warn(String format, Object... args) {
        logWarning(format, args);
    }

    static String describe(Throwable throwable) {
        return throwable.toString();
    }
}
