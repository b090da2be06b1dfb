package smart.booster.antivirus.monitor;

import android.content.Context;

/**
 * Looks for a newer version of the app.
 */
public class UpdateChecker {
    private static final UpdateChecker sInstance = new UpdateChecker();

    public static UpdateChecker getsInstance() {
        return sInstance;
    }

    /**
     * The app knows no update service (no address is configured anywhere), so there is nothing to
     * ask: no newer version is found, and neither the update dialog nor the notification is shown.
     */
    public void checkUpdate(Context context) {
    }
}
