package smart.booster.antivirus.monitor;

import android.content.Context;

import com.update.sdk.client.Updater;
import com.updater.client.model.UpdateCheckResult;

import smart.booster.antivirus.manager.NotificationHelper;
import smart.booster.antivirus.thread.TaskScheduler;

/**
 * Looks for a newer version of the app.
 */
public class UpdateChecker {
    private static final UpdateChecker sInstance = new UpdateChecker();

    public static UpdateChecker getInstance() {
        return sInstance;
    }

    /**
     * Asks the update service under the server's address on a pool thread; a newer version raises
     * the update notification.
     */
    public void checkUpdate(final Context context) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                UpdateCheckResult result = Updater.checkUpdate(context, ServerConfigUtil.getServerUrl() + "update");
                if (result != null) {
                    NotificationHelper.getInstance().sendAppUpdateNotification(result);
                }
            }
        });
    }
}
