package co.garlador.garlador;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Use getThreadInstance for a per-thread instance, since SimpleDateFormat instances are not thread-safe.
 */
class IsoDateFormat extends SimpleDateFormat {
    /**
     * Pattern with an RFC 822 time zone offset (e.g. +0200) at the end.
     */
    public static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String ISO_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static final SimpleDateFormat UTC_FORMAT = new SimpleDateFormat(ISO_UTC_FORMAT, Locale.US);
    private static SimpleDateFormat offsetFormat;

    private static final ThreadLocal<IsoDateFormat> threadLocalFormat = new ThreadLocal<IsoDateFormat>() {
        @Override
        protected IsoDateFormat initialValue() {
            return createFormat();
        }

        protected IsoDateFormat createFormat() {
            return new IsoDateFormat();
        }
    };

    static {
        UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Fall back to no offset format where the pattern letter X is unsupported
        try {
            offsetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US);
        } catch (IllegalArgumentException e) {
            offsetFormat = null;
        }
    }

    IsoDateFormat() {
        super(ISO_FORMAT, Locale.US);
        // Uses the device time zone, so formatIso output carries the local offset.
        this.setTimeZone(TimeZone.getDefault());
    }


    static IsoDateFormat getThreadInstance() {
        return threadLocalFormat.get();
    }

    /**
     * Formats the date as an ISO8601 string, imploding UTC times to use the suffix 'Z'
     * instead of the string '+0000'
     *
     * @param date The date
     * @return An ISO8601 formatted date string
     */
    final String formatIso(Date date) {
        // For example, "...+0200" becomes "...+02:00" and "...+0000" becomes "...Z".
        String rest = this.format(date);
        String last = rest.substring(rest.length() - 4, rest.length());
        if (last.equals("0000")) {
            return rest.substring(0, rest.length() - 5) + "Z";
        } else {
            return rest.substring(0, rest.length() - 2) + ":" +
                    rest.substring(rest.length() - 2);
        }
    }

    @Override
    @Nullable
    public Date parse(@NonNull String string, @NonNull ParsePosition position) {
        // Tries the local-offset pattern, then the literal-Z UTC pattern, then the X pattern when
        // it is supported. A failed parse leaves the position index unchanged, so each fallback
        // starts at the same spot. The fallback formats are shared by all threads, so they are
        // used under a lock.
        Date d = super.parse(string, position);
        synchronized (UTC_FORMAT) {
            if (d == null) {
                d = UTC_FORMAT.parse(string, position);
            }
            if (d == null && offsetFormat != null) {
                d = offsetFormat.parse(string, position);
            }
        }
        return d;
    }
}
