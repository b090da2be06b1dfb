package smart.booster.antivirus.monitor;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimenUtil {

    /**
     * Truncates toward zero; negative values stay negative.
     */
    public static int dpToPx(float dp, Resources res) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
