/*
 * Keeps two in-memory traces, one of timed calls and one of log messages, with each line prefixed
 * by seconds since the epoch, and sends crash reports and requested reports through an ApiClient.
 * logTiming, logDebugMessage and logDebugFormatted do nothing until setDebug enables debugging,
 * but logWarning always logs and records its message. submitUncaughtException builds a report from
 * debugProperties, which copies both traces and adds device, disk and heap figures. If no
 * submitter is set yet, the report waits in pendingDebugData until setSubmitter uploads it. Each
 * trace is guarded by its own monitor, and the submitter handoff by debugLock.
 */
package co.garlador.garlador;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

class DebugLog {
    // Debug data captured before a submitter was set, sent once one is available
    private static Map<String, Object> pendingDebugData;
    /**
     * Holds up to 50 lines and is guarded by synchronizing on the list itself; debugProperties
     * copies it under the same lock.
     */
    private static final BoundedList<String> logTrace = new BoundedList<>(50);
    private static final BoundedList<String> callTrace = new BoundedList<>(50);
    /**
     * Volatile because setSubmitter writes it and submitDebugData reads it without holding
     * debugLock.
     */
    private static volatile ApiClient submitter;
    private static final Object debugLock = new Object();
    private static String packageName;
    private static volatile boolean debugEnabled = false;

    /**
     * Return amount of available memory on the heap in bytes.
     */
    private static long availableHeap() {
        Runtime rt = Runtime.getRuntime();
        // Counts heap the runtime may still allocate, not just free space in the current heap:
        // with max 256 MB, total 64 MB and free 16 MB, used is 48 MB and the result is 208 MB.
        long freeMem = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
        return freeMem;
    }

    // Free and total bytes of the root directory's file system
    private static Map<String, Long> diskProperties() {
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        Map<String, Long> diskMap = new HashMap<>();

        diskMap.put("free", stat.getAvailableBytes());
        diskMap.put("capacity", stat.getTotalBytes());
        return diskMap;
    }

    static String stackTraceToString(Throwable throwable) {
        StringBuilder sb = new StringBuilder(throwable.toString() + "\n");

        for (StackTraceElement elem : throwable.getStackTrace()) {
            sb.append("\t at ");
            sb.append(elem.toString());
            sb.append("\n");
        }

        // Follows getCause until it is null, so each nested cause is printed under "Caused by:"
        // with its own frames, and the root cause comes last.
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
            sb.append("Caused by: ");
            sb.append(throwable.toString());
            sb.append("\n");
            for (StackTraceElement elem : throwable.getStackTrace()) {
                sb.append("\t at ");
                sb.append(elem.toString());
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    static void setSubmitter(ApiClient submitter) {
        // Assigned before the lock is taken, so a report arriving now uploads directly, while one
        // stored earlier under the lock is flushed below.
        DebugLog.submitter = submitter;
        synchronized (debugLock) {
            if (pendingDebugData != null) {
                submitter.uploadDebugData(pendingDebugData);
                pendingDebugData = null;
            }
        }
    }

    static void setPackageName(String packageName) {
        DebugLog.packageName = packageName;
    }

    public static void logTiming(String format, long start) {
        if (!debugEnabled) {
            return;
        }
        // start must come from System.nanoTime; nanoseconds become milliseconds, so a 2,500,000 ns
        // gap prints "total_time=2.50ms".
        double duration = (System.nanoTime() - start) / 1000000.0;
        Locale locale = Locale.ENGLISH;
        String thread = currentThreadName();
        // The caller's text is passed as an argument, not as the pattern, so a '%' in it is
        // printed literally.
        String msg = String.format(locale, "Thread %s: %s total_time=%.2fms", thread, format, duration);
        logToLogcat("GarladorCanonical", msg);

        synchronized (callTrace) {
            callTrace.add(timestampMessage(msg));
        }
    }


    // Logs to logcat, falling back to stdout if that throws.
    private static void logToLogcat(String tag, String msg) {
        try {
            Log.d(tag, msg);
        } catch (RuntimeException e) {
            System.out.println(msg);
        }
    }

    /**
     * @param format: Format string
     * @param args: Format args
     */
    public static void logWarning(String format, Object... args) {
        String msg = formatMessage(format, args);
        Log.w("Garlador", msg);

        synchronized (logTrace) {
            logTrace.add(timestampMessage(msg));
        }
    }

    static void submitUncaughtException(Throwable throwable, Thread thread) {
        logWarning("Caught RuntimeException in thread %s: %s", thread.getName(),
                stackTraceToString(throwable));

        Map<String, Object> exceptionMap = new HashMap<>();
        exceptionMap.put("text", "Uncaught RuntimeException");
        // debugProperties returns a new map on each call, so adding the stack trace and thread
        // here changes no other report.
        Map<String, Object> properties = debugProperties();
        properties.put("stacktrace", stackTraceToString(throwable));
        properties.put("thread", thread.getName());
        exceptionMap.put("data", properties);

        synchronized (debugLock) {
            if (submitter == null) {
                logDebugMessage("Not configured for connectivity yet, storing debug data for later");
                // Only one report is held: a second crash before setSubmitter replaces the first.
                pendingDebugData = exceptionMap;
            } else {
                submitter.uploadDebugData(exceptionMap);
            }
        }

        // WrappedException is thrown on after being reported, including when it reaches here
        // through logException; other throwables return normally.
        if (throwable instanceof WrappedException) {
            throw ((WrappedException)throwable);
        }
    }

    public static void setDebug(boolean enable) {
        DebugLog.debugEnabled = enable;
        // The flag is also passed to the native layer, so Java and native logging switch together.
        JNI.native_setDebug(enable);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    private static String currentThreadName() {
        return Thread.currentThread().getName();
    }

    private static String formatMessage(String format, Object... args) {
        String msg;
        // With no args the text is returned unchanged, so a stray '%' is never parsed; a bad
        // pattern is reported through logException and the raw pattern is used.
        if (args != null && args.length > 0) {
            try {
                msg = String.format(format, args);
            } catch (IllegalFormatException ex) {
                logException(ex);
                msg = format;
            }
        } else {
            msg = format;
        }
        return msg;
    }

    static void submitDebugData(String msg) {
        // Unlike submitUncaughtException, nothing is kept for later here; the message is only
        // logged as a warning.
        if (submitter == null) {
            logWarning("Not submitting debug data since the SDK hasn't been configured yet, make sure you call Garlador.start() before calling submitDebugData");
        } else {
            Map<String, Object> debugData = new HashMap<>();
            debugData.put("text", msg);
            debugData.put("data", debugProperties());

            submitter.uploadDebugData(debugData);
        }
    }

    private static String timestampMessage(String msg) {
        // Seconds since the epoch with millisecond precision
        double ts =  System.currentTimeMillis() / 1000.0;
        // 12345 ms gives "12.345 msg".
        return String.format(Locale.ENGLISH, "%.3f %s", ts, msg);
    }

    private static Map<String, Object> debugProperties() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("hardware", Build.MODEL);
        properties.put("os", Build.VERSION.RELEASE);
        properties.put("platform", "android");
        properties.put("SDKVersion", "3.1.9");
        synchronized (callTrace) {
            // Copied under the list's lock, so the report holds a snapshot that later adds don't
            // change.
            properties.put("callTrace", new ArrayList<>(callTrace));
        }
        synchronized (logTrace) {
            properties.put("logTrace", new ArrayList<>(logTrace));
        }

        if (packageName != null) {
            properties.put("package", packageName);
        }

        properties.put("diskProperties", diskProperties());
        properties.put("availableHeapSpace", availableHeap());
        return properties;
    }

    static void setDebugLogger() {
        JNI.native_setDebugLogger();
    }

    /**
     * Logs a message tagged with the current thread when debugging is enabled.
     */
    public static void logDebugMessage(String msg) {
        if (debugEnabled) {
            msg = String.format("Thread %s: %s", currentThreadName(), msg);
            logToLogcat("Garlador", msg);

            synchronized (logTrace) {
                logTrace.add(timestampMessage(msg));
            }
        }
    }

    /**
     * @param format: Format string
     * @param args: Format args
     */
    public static void logDebugFormatted(String format, Object... args) {
        if (debugEnabled) {
            String msg = formatMessage(format, args);
            // logDebugMessage checks debugEnabled again, so a flag turned off in between
            // suppresses the message.
            logDebugMessage(msg);
        }
    }

    static void logException(Throwable throwable) {
        // Goes through the uncaught-exception path with the current thread, so the exception is
        // uploaded or kept as pending data.
        submitUncaughtException(throwable, Thread.currentThread());
    }
}
