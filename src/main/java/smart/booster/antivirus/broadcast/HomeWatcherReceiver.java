package smart.booster.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.model.holder.LongPressState;

/**
 * Watches the system dialogs being closed: the home key posts LongPressState with longPressed
 * false, the recent-apps key posts it with longPressed true. Other reasons post nothing.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public static IntentFilter getHomeWatcherFilter() {
        return new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
            EventBus.getDefault().post(new LongPressState().setLongPress(false));
        } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            EventBus.getDefault().post(new LongPressState().setLongPress(true));
        }
    }
}
