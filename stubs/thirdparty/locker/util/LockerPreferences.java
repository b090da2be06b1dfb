// Stand-in for the app-lock library's preferences (not served): one SharedPreferences file, keys named by string resources.
package thirdparty.locker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LockerPreferences {
    static final String FILE = "locker_prefs";

    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public LockerPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * "" when unset.
     */
    public String getString(int keyResId) {
        return preferences.getString(context.getString(keyResId), "");
    }

    // Each put is applied at once; apply() is for callers that apply after a put.
    public void putString(int keyResId, String value) {
        editor.putString(context.getString(keyResId), value).apply();
    }

    public void put(int keyResId, long value) {
        editor.putLong(context.getString(keyResId), value).apply();
    }

    public void apply() {
        editor.apply();
    }
}
