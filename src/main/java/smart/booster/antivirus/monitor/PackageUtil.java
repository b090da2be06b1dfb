package smart.booster.antivirus.monitor;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import smart.booster.antivirus.app.ApplicationEx;

/**
 * Labels, icons and flags of installed packages. Icons are cached as bitmaps until
 * releaseIconCache; each getPackageIcon call gets its own drawable over the shared bitmap.
 */
public class PackageUtil {
    private static final Map<String, Bitmap> iconCache = new ConcurrentHashMap<>();

    private static PackageManager packageManager() {
        return ApplicationEx.getInstance().getPackageManager();
    }

    /**
     * The app's label, or the package name when it is not installed.
     */
    public static String getNameByPackage(String pkg) {
        return getNameByPackage(pkg, pkg);
    }

    /**
     * fallback false gives null for a package that is not installed.
     */
    public static String getNameByPackage(String pkg, boolean fallback) {
        return getNameByPackage(pkg, fallback ? pkg : null);
    }

    public static String getNameByPackage(String pkg, String defaultName) {
        try {
            PackageManager pm = packageManager();
            return pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return defaultName;
        }
    }

    public static Drawable getPackageIcon(String pkg) {
        return getPackageIcon(pkg, true);
    }

    /**
     * useDefault false gives null for a package that is not installed.
     */
    public static Drawable getPackageIcon(String pkg, boolean useDefault) {
        Bitmap bitmap = loadIcon(pkg);
        if (bitmap == null) {
            return useDefault ? ResourceUtil.getDefaultIcon() : null;
        }
        return new BitmapDrawable(ApplicationEx.getInstance().getResources(), bitmap);
    }

    /**
     * The default app icon for a package that is not installed.
     */
    public static Bitmap getPackageBitmapIcon(String pkg) {
        Bitmap bitmap = loadIcon(pkg);
        return bitmap != null ? bitmap : toBitmap(ResourceUtil.getDefaultIcon());
    }

    public static boolean isAppInstalled(String pkg) {
        try {
            packageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the app was force-stopped and has not been started since.
     */
    public static boolean isPackageStopped(String pkg) {
        return (appFlags(pkg) & ApplicationInfo.FLAG_STOPPED) != 0;
    }

    /**
     * False for a name that is not an installed package (e.g. a process name).
     */
    public static boolean isSystemApp(String pkg) {
        return (appFlags(pkg) & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static void releaseIconCache() {
        iconCache.clear();
    }

    /**
     * Opens the system's app info screen, where the app can be force-stopped.
     */
    public static void showInstalledAppDetails(String pkg) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationEx.getInstance().startActivity(intent);
    }

    public static void showUninstallActivity(String pkg) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationEx.getInstance().startActivity(intent);
    }

    /**
     * 0 for a package that is not installed.
     */
    private static int appFlags(String pkg) {
        try {
            return packageManager().getApplicationInfo(pkg, 0).flags;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Null for a package that is not installed.
     */
    private static Bitmap loadIcon(String pkg) {
        Bitmap bitmap = iconCache.get(pkg);
        if (bitmap == null) {
            try {
                bitmap = toBitmap(packageManager().getApplicationIcon(pkg));
                iconCache.put(pkg, bitmap);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return bitmap;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
