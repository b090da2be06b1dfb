package smart.booster.antivirus.monitor;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import smart.booster.antivirus.app.ApplicationEx;

/**
 * Application resources, read in the locale last applied by LocaleUtil.
 */
public class ResourceUtil {

    private static Resources resources() {
        return ApplicationEx.getInstance().getResources();
    }

    public static String getString(int resId) {
        return resources().getString(resId);
    }

    public static int getColor(int resId) {
        return resources().getColor(resId);
    }

    /**
     * Also loads the transition drawables under res/transition.
     */
    public static Drawable getDrawable(int resId) {
        return resources().getDrawable(resId);
    }

    /**
     * The system's generic app icon.
     */
    public static Drawable getDefaultIcon() {
        return ApplicationEx.getInstance().getPackageManager().getDefaultActivityIcon();
    }

    /**
     * The regular sans face of the app's texts (assets/fonts/DejaVuSans.ttf).
     */
    public static Typeface getFontProductScansRegular() {
        return Typeface.createFromAsset(ApplicationEx.getInstance().getAssets(), "fonts/DejaVuSans.ttf");
    }
}
