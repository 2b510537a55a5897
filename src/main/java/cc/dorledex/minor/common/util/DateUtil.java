package cc.dorledex.minor.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. Nothing here uses AppLogger, because AppLogger's static initializer calls
 * getCurrentDateString.
 */
public class DateUtil {

    /**
     * Milliseconds since the epoch, as the server's "time" parameter.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The local day of time, e.g. "2026-08-01".
     */
    public static String formatDay(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * Today as "yyyyMMdd".
     */
    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
