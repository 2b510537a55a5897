/*
 * Sends tagged log messages either to a text file on external storage or to Android's Log under
 * one fixed tag. Each of the five level methods joins the caller's tag and message with a space,
 * then checks two flags in the same order. The file flag wins; Log output happens only when the
 * file flag is off and DEBUG_ENABLED is on. With both flags false, as set here, every call does
 * nothing.
 */
package cc.dorledex.minor.common.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppLogger {

    private static final String TAG = "Metro";

    public static final boolean DEBUG_ENABLED = false;
    private static final boolean FILE_LOG_ENABLED = false;
    /**
     * Built once when the class loads, so the value from DateUtil.getCurrentDateString stays fixed
     * for the rest of the process.
     */
    private static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory() + "/SpeedIn/"
            + DateUtil.getCurrentDateString() + "MetroLog.txt";
    /**
     * SimpleDateFormat is not thread-safe; here it is used only inside the synchronized
     * appendToFile, which serializes access to it.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    /**
     * Synchronized on the class, so concurrent callers append whole lines one at a time. Any
     * exception is printed and that message is dropped.
     */
    private static synchronized void appendToFile(String message) {
        try {
            File file = new File(LOG_FILE_PATH);
            if (!file.exists()) {
                // The result of mkdirs is ignored; if the directory cannot be made, the FileWriter
                // below throws and the catch handles it.
                file.getParentFile().mkdirs();
            }
            // true opens the file in append mode, so earlier lines are kept.
            FileWriter writer = new FileWriter(LOG_FILE_PATH, true);
            Date now = Calendar.getInstance().getTime();
            writer.write(dateFormat.format(now) + " " + message + "\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isEnabled() {
        return DEBUG_ENABLED;
    }

    public static void verbose(String tag, String message) {
        if (FILE_LOG_ENABLED) {
            appendToFile(tag + " " + message);
        } else if (DEBUG_ENABLED) {
            Log.v(TAG, tag + " " + message);
        }
    }

    public static void debug(String tag, String message) {
        if (FILE_LOG_ENABLED) {
            appendToFile(tag + " " + message);
        } else if (DEBUG_ENABLED) {
            Log.d(TAG, tag + " " + message);
        }
    }

    public static void info(String tag, String message) {
        if (FILE_LOG_ENABLED) {
            appendToFile(tag + " " + message);
        } else if (DEBUG_ENABLED) {
            Log.i(TAG, tag + " " + message);
        }
    }

    public static void warn(String tag, String message) {
        if (FILE_LOG_ENABLED) {
            appendToFile(tag + " " + message);
        } else if (DEBUG_ENABLED) {
            Log.w(TAG, tag + " " + message);
        }
    }

    public static void error(String tag, String message) {
        if (FILE_LOG_ENABLED) {
            appendToFile(tag + " " + message);
        } else if (DEBUG_ENABLED) {
            Log.e(TAG, tag + " " + message);
        }
    }
}
