package smart.booster.antivirus.monitor;

import android.content.Context;

import java.util.Locale;

/**
 * Numbers in the locale's digits and byte sizes with a 1024 base, e.g. "12.3MB".
 */
public class FormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    public static String formatLocaleInteger(long n) {
        return String.format(Locale.getDefault(), "%d", n);
    }

    public static String formatFileSize(Context context, long bytes, boolean shortForm) {
        String[] parts = formatSizeByteToArray(context, bytes, shortForm);
        return parts[0] + parts[1];
    }

    /**
     * zeroText is returned for 0 (or a negative size).
     */
    public static String formatFileSize(Context context, long bytes, boolean shortForm, String zeroText) {
        return bytes <= 0 ? zeroText : formatFileSize(context, bytes, shortForm);
    }

    public static String formatFileSize(Context context, long bytes, String zeroText) {
        return formatFileSize(context, bytes, true, zeroText);
    }

    /**
     * The number rounded up to a whole one: 12.3MB gives "13MB".
     */
    public static String formatSizeByteNoPoint(Context context, long bytes, boolean shortForm) {
        float value = bytes;
        int unit = 0;
        while (value > 900 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(locale(context), "%.0f", Math.ceil(value)) + UNITS[unit];
    }

    /**
     * {number, unit}, e.g. {"12.3", "MB"}. Above 900 the next unit is used, so 950 bytes give
     * {"0.93", "KB"}; the short form keeps fewer decimals.
     */
    public static String[] formatSizeByteToArray(Context context, long bytes, boolean shortForm) {
        float value = bytes;
        int unit = 0;
        while (value > 900 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String format;
        if (unit == 0 || value >= 100) {
            format = "%.0f";
        } else if (value < 1) {
            format = "%.2f";
        } else if (value < 10) {
            format = shortForm ? "%.1f" : "%.2f";
        } else {
            format = shortForm ? "%.0f" : "%.2f";
        }
        return new String[]{String.format(locale(context), format, value), UNITS[unit]};
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
