/*
 * Gates every android.util.Log call behind the static enabled flag; error logs the exception
 * message prefixed with the file, line and method of error's caller.
 */
package smart.booster.antivirus.util;

import android.util.Log;

public class Logger {

    /**
     * Initialised to true and never changed in this class, so every level logs.
     */
    private static boolean enabled = true;

    public static void d(String tag, String log) {
        if (enabled) {
            Log.d(tag, log);
        }
    }

    public static void e(String tag, String log) {
        if (enabled) {
            Log.e(tag, log);
        }
    }

    public static void error(Exception e) {
        if (enabled) {
            d("error", StackTraceUtil.getFileLineMethod(2) + e.getMessage());
        }
    }

    public static void i(String tag, String log) {
        if (enabled) {
            Log.i(tag, log);
        }
    }
}
