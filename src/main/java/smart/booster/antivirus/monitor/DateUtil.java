/*
 * Date helpers for the device's default time zone. Timestamp texts use the device locale, while
 * weekday and month names use the app's chosen language from LocaleUtil. Each call builds its own
 * Calendar or SimpleDateFormat, so calls share no state.
 */
package smart.booster.antivirus.monitor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar helpers in the device's time zone.
 */
public class DateUtil {

    /**
     * Both year and day of year must match, so the same date one year earlier gives false.
     */
    public static boolean isToday(long epochMs) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(epochMs);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Today at 00:00:00.000.
     */
    public static long getTodayZeroTime() {
        // The Calendar starts at the current moment, and zeroing the four time fields moves it
        // back to local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 1 to 366.
     */
    public static int getTodayDayInYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public static String getTimeString(long epochMs) {
        return formatTimeWithStyle(epochMs, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getDateStringForToday() {
        return formatTimeWithStyle(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * threads.
     */
    public static String formatTimeWithStyle(long epochMs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(epochMs));
    }

    /**
     * Today's weekday name in the app's language, e.g. "Monday".
     */
    public static String getWeekString() {
        return new SimpleDateFormat("EEEE", appLocale()).format(new Date());
    }

    /**
     * Today's month name in the app's language, e.g. "March".
     */
    public static String getMonthString() {
        return new SimpleDateFormat("MMMM", appLocale()).format(new Date());
    }

    public static int getDayInMonth(long epochMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochMs);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Splits minutes into {hours, minutes}: 135 gives {2, 15}.
     */
    public static long[] getHMStringByTime(long minutes) {
        // Java division truncates toward zero, so a negative input gives negative parts: -135
        // gives {-2, -15}.
        return new long[]{minutes / 60, minutes % 60};
    }

    private static Locale appLocale() {
        // Only the language code is kept, so any country part of the choice is dropped.
        return new Locale(LocaleUtil.get().getLanguage());
    }
}
