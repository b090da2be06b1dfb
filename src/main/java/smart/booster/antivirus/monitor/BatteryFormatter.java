package smart.booster.antivirus.monitor;

import java.util.Locale;

/**
 * Texts of the battery figures. Percents use ASCII digits, as callers compare them with "100%".
 */
public class BatteryFormatter {

    /**
     * 123.45 gives "123.5 mW".
     */
    public static String powerFormat(double milliWatts) {
        return String.format(Locale.getDefault(), "%.1f mW", milliWatts);
    }

    /**
     * 0.456 gives "0.46 mAh".
     */
    public static String drainFormat(double milliAmpHours) {
        return String.format(Locale.getDefault(), "%.2f mAh", milliAmpHours);
    }

    /**
     * A fraction as a percent: 0.375 with 0 decimals gives "38%", 1.0 gives "100%".
     */
    public static String percentFormatPrecise(double fraction, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f%%", fraction * 100);
    }

    /**
     * 0.123 gives "12.3%".
     */
    public static String percentFormat(double fraction) {
        return percentFormatPrecise(fraction, 1);
    }
}
