/*
 * Applies the app's bundled typeface to single TextViews, or to views looked up by id under a
 * parent. Typefaces are loaded once, when the class is first used, into a map from font type
 * number to Typeface. Type 1 is the only entry and is the default.
 */
package smart.booster.antivirus.manager;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.monitor.ResourceUtil;

public class FontHelper {

    private static final SparseArray<Typeface> fontTypefaces = new SparseArray<Typeface>() {
        {
            put(1, ResourceUtil.getFontProductScansRegular());
        }
    };

    public static void setFontType(TextView tv) {
        setFontType(tv, 1);
    }

    public static void setFontType(TextView tv, int fontType) {
        if (tv != null) {
            // An unknown fontType logs an error and leaves the view unchanged; a null view is
            // ignored.
            Typeface fontTypeFace = fontTypefaces.get(fontType);

            if (fontTypeFace == null) {
                Logger.error(new Exception("unsupported font type"));
            } else {
                tv.setTypeface(fontTypeFace);
            }
        }
    }

    public static void setFontTypeTransation(View parent, int[] idList) {
        setFontTypeTransation(parent, idList, 1);
    }

    public static void setFontTypeTransation(View parent, int[] idList, int fontType) {
        if (parent != null) {
            Typeface fontTypeFace = fontTypefaces.get(fontType);

            if (fontTypeFace == null) {
                Logger.error(new Exception("unsupported font type"));
            } else {
                for (int id : idList) {
                    // Each id must resolve to a TextView under parent, since the result is cast
                    // and used directly.
                    TextView tv = (TextView) parent.findViewById(id);
                    tv.setTypeface(fontTypeFace);
                }
            }
        }
    }
}
