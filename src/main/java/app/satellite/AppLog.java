package app.satellite;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: lines go to the Android log when logCat is on, and are appended to log.txt in
 * the app's files folder when logToFile is on. Debug lines are written only in test mode.
 */
public final class AppLog {
    private static boolean logCat = false;
    private static boolean testMode = false;
    private static File logFile = null;

    private AppLog() {
    }

    public static synchronized void configure(final Context context, final boolean logCat,
                                              final boolean logToFile, final boolean testMode) {
        AppLog.logCat = logCat;
        AppLog.testMode = testMode;
        // Turning logToFile off only drops the reference; an existing log.txt is left in place.
        logFile = logToFile ? new File(context.getFilesDir(), "log.txt") : null;
    }

    public static void debug(final String tag, final String msg) {
        // Outside test mode debug lines are dropped entirely, even when logCat or the file is on.
        if (testMode) write(Log.DEBUG, tag, msg);
    }

    public static void info(final String tag, final String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void error(final String tag, final String msg) {
        write(Log.ERROR, tag, msg);
    }

    /**
     * Synchronized with configure, so a line never sees half-updated settings and appends from
     * several threads do not interleave.
     */
    private static synchronized void write(final int priority, final String tag, final String msg) {
        if (logCat) Log.println(priority, tag, msg);
        if (logFile == null) return;
        // The file is opened in append mode for each line and closed again, so nothing stays open
        // between calls.
        try (FileWriter out = new FileWriter(logFile, true)) {
            // Locale.US keeps the timestamp digits plain whatever the device language.
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                    + " " + tag + ": " + msg + "\n");
        } catch (Exception e) {
            // A failed file write goes only to the Android log, even with logCat off, and never
            // reaches the caller.
            Log.e("AppLog", "write " + e);
        }
    }
}
