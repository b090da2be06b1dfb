/*
 * Reads display metrics, power state and storage sizes from the application on every call, with
 * nothing cached. The storage figures combine StatFs on the data directory (ROM) with the volumes
 * that StorageUtil reports for the card. The three percent methods turn used and total bytes into
 * a share of 0 to 100 through percent, which guards against a zero total.
 */
package smart.booster.antivirus.monitor;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.DisplayMetrics;

import smart.booster.antivirus.app.ApplicationEx;

/**
 * Screen metrics and state, and the sizes of the internal storage (ROM) and the removable card.
 */
public class ScreenUtil {

    private static DisplayMetrics metrics() {
        return ApplicationEx.getInstance().getResources().getDisplayMetrics();
    }

    public static int dp2Px(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5, which rounds to 28 px.
        return Math.round(dp * metrics().density);
    }

    public static int px2Dp(float px) {
        // The inverse of dp2Px: 28 px at density 2.75 is 10.18, which rounds to 10 dp.
        return Math.round(px / metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) ApplicationEx.getInstance().getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }

    public static boolean isScreenLandscape() {
        return ApplicationEx.getInstance().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static long getTotalRomSize() {
        // A new StatFs is built on each call, so the figure is read fresh every time.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableRomSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /**
     * 0 when there is no removable card.
     */
    public static long getExternalSDCardTotalSize() {
        return StorageUtil.getExternalStorageTotalSize(ApplicationEx.getInstance());
    }

    public static long getExternalSDCardFreeSize() {
        long free = 0;
        // The free bytes of all listed volumes are added together: two volumes with 4 GB free each
        // give 8 GB.
        for (String path : StorageUtil.getExternalStoragePaths(ApplicationEx.getInstance())) {
            try {
                free += new StatFs(path).getAvailableBytes();
            } catch (IllegalArgumentException e) {
                // an unreadable volume adds nothing
            }
        }
        return free;
    }

    /**
     * Used share of ROM and card together, 0 to 100.
     */
    public static double storagePercent() {
        long total = getTotalRomSize() + getExternalSDCardTotalSize();
        // Used space is what is not available. With 64 GB of ROM, 16 GB free and no card, used is
        // 48 GB and the share is 75.
        long used = total - getAvailableRomSize() - getExternalSDCardFreeSize();
        return percent(used, total);
    }

    public static double romPercent() {
        long total = getTotalRomSize();
        // Covers only the data partition; the card is left out.
        return percent(total - getAvailableRomSize(), total);
    }

    /**
     * 0 when there is no removable card.
     */
    public static double sdcardPercent() {
        long total = getExternalSDCardTotalSize();
        return percent(total - getExternalSDCardFreeSize(), total);
    }

    private static double percent(long used, long total) {
        // Multiplying by 100.0 makes the division floating point; a zero or negative total returns
        // 0 instead of NaN or infinity.
        return total > 0 ? used * 100.0 / total : 0;
    }
}
