/*
 * Thin wrappers over TextUtils' emptiness test and the platform's email address pattern.
 */
package smart.booster.antivirus.monitor;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isEmail(String s) {
        // The whole string must fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }
}
