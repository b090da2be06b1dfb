// Stand-in for the app-lock library's settings (not served): a snapshot of the lock kind and secret in the locker preferences.
package thirdparty.locker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LockerSettings {
    /**
     * 0 none, 1 number password, 2 pattern.
     */
    public int lockMode;
    public String password;
    public String pattern;
    /** Nothing sets these two: the keypad has no haptics and its usual button order. */
    public boolean tactileFeedbackEnabled;
    public boolean switchButtons;

    private final SharedPreferences preferences;

    public LockerSettings(Context context) {
        preferences = context.getSharedPreferences(LockerPreferences.FILE, Context.MODE_PRIVATE);
        lockMode = preferences.getInt("lock_mode", 0);
        password = preferences.getString("password", "");
        pattern = preferences.getString("pattern", "");
    }

    public void save() {
        preferences.edit()
                .putInt("lock_mode", lockMode)
                .putString("password", password)
                .putString("pattern", pattern)
                .apply();
    }
}
