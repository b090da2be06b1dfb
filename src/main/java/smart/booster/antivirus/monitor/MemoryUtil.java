/*
 * Reports device memory in bytes. Available memory comes from ActivityManager. Total memory comes
 * from ActivityManager on Jelly Bean and later; on older releases it is parsed from the first line
 * of /proc/meminfo and scaled by its unit.
 */
package smart.booster.antivirus.monitor;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.test.suitebuilder.annotation.Suppress;

import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;

@Suppress
public class MemoryUtil {

    /**
     * Reads the first line of /proc/meminfo.
     *
     * @return The line, or null if it can't be read.
     */
    private static String readMemInfoLine() {
        String line = null;
        try {
            RandomAccessFile file = new RandomAccessFile("/proc/meminfo", "r");
            line = file.readLine();
            file.close();
        } catch (Exception e) {
            // unreadable meminfo yields null
        } catch (Throwable e) {
            // unreadable meminfo yields null
        }

        return line;
    }

    private static long parseLegacyTotal() {
        long total = 0;

        String text = readMemInfoLine();
        // Group 1 takes the first digit run and group 2 the last two characters, so "MemTotal:
        // 2048 kB" gives "2048" and "kB", and the result is 2048 × 1024 = 2097152 bytes.
        Pattern pattern = Pattern.compile("(\\d+).*(.B$)");
        Matcher matcher = pattern.matcher(text);
        matcher.find();
        String sizeStr = matcher.group(1);
        String unit = matcher.group(2);
        Logger.d("memory", sizeStr + ", " + unit);
        total = Long.parseLong(sizeStr);
        // Units are compared ignoring case, so kB, KB and kb all match; any other unit leaves the
        // number unscaled.
        if (unit.equalsIgnoreCase("gb")) {
            total *= 1024 * 1024 * 1024;
        } else if (unit.equalsIgnoreCase("mb")) {
            total *= 1024 * 1024;
        } else if (unit.equalsIgnoreCase("kb")) {
            total *= 1024;
        }

        return total;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static long totalFromActivityManager() {
        Context appContext = ApplicationEx.getInstance().getApplicationContext();
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    /**
     * Memory the system reports as available right now, in bytes, as filled in by
     * ActivityManager.getMemoryInfo.
     */
    public static long available() {
        Context appContext = ApplicationEx.getInstance().getApplicationContext();
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    public static long total() {
        // ActivityManager.MemoryInfo.totalMem exists only from API 16, so older releases read the
        // kernel's meminfo file instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return parseLegacyTotal();
        } else {
            return totalFromActivityManager();
        }
    }

}
