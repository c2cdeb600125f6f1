package util;

import app.satellite.AppLog;

/** Logs a caught exception: its stack trace, and "where + exception" as an error line. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    /**
     * The stack trace printed is that of trace, while the logged line uses e. where is joined to e
     * without a separator.
     */
    public static void log(final Throwable trace, final String where, final Throwable e, final String tag) {
        trace.printStackTrace();
        AppLog.error(tag, where + e);
    }
}
