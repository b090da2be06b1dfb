/*
 * Static analytics hooks for plain, parameterised and timed events and for session start and end;
 * every body is empty, so each call returns at once and records nothing.
 */
package smart.booster.antivirus.monitor;

import android.content.Context;

import java.util.Map;

public class Analytics {
    public static void initStatisticSys() {}

    public static void logEvent(String eventId) {}

    public static void logEvent(String eventId, Map map) {}

    public static void logEvent(String eventId, boolean timed) {}

    public static void endTimedEvent(String eventId) {}

    public static void onStartSession(Context context) {}

    public static void onEndSession(Context context) {}
}
