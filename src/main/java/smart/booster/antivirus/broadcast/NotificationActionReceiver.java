/*
 * Dispatches the app's notification broadcasts on the suffix after a shared action prefix. The
 * alarm action only sends a notification and returns; each other known action builds a start
 * intent for its screen, marks it back_to_main, starts it and then closes the notification shade.
 */
package smart.booster.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import smart.booster.antivirus.activity.BatterySaveActivity;
import smart.booster.antivirus.activity.CoolerActivity;
import smart.booster.antivirus.activity.JunkCleanActivity;
import smart.booster.antivirus.activity.NetworkStatusActivity;
import smart.booster.antivirus.activity.SecurityScanActivity;
import smart.booster.antivirus.activity.ShortcutActivity;
import smart.booster.antivirus.manager.NotificationHelper;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.IntentUtil;

/**
 * Receives the app's own broadcasts from its notifications. The toolbar buttons of
 * ForegroundToolBarService open their screens (boost, clean and battery also record the
 * toolbar_*_action_time that the toolbar reads); NotificationScheduler's daily alarm sends the
 * notification of its alarm_type.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    /**
     * Each handled action is this prefix plus a suffix, e.g.
     * "smart.booster.antivirus.action.BOOST".
     */
    private static final String ACTION = "smart.booster.antivirus.action.";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent screen;
        switch (intent.getAction()) {
            // Returns before the screen code, so an alarm opens no activity and leaves the shade
            // alone.
            case ACTION + "alarm":
                onAlarm(intent.getIntExtra("alarm_type", 0));
                return;
            case ACTION + "BOOST":
                PrefsHelper.setLong("toolbar_boost_action_time", System.currentTimeMillis());
                screen = IntentUtil.createActivityStartIntent(context, ShortcutActivity.class);
                break;
            case ACTION + "CPU":
                screen = IntentUtil.createActivityStartIntent(context, CoolerActivity.class);
                // Copies every extra of the broadcast onto the screen intent; without
                // org_temperature CoolerActivity falls back to measuring the device temperature
                // itself.
                screen.putExtras(intent); // org_temperature
                break;
            case ACTION + "CLEAN":
                PrefsHelper.setLong("toolbar_clean_action_time", System.currentTimeMillis());
                screen = IntentUtil.createActivityStartIntent(context, JunkCleanActivity.class);
                break;
            case ACTION + "SECURITY_SCAN":
                screen = IntentUtil.createActivityStartIntent(context, SecurityScanActivity.class);
                break;
            case ACTION + "BATTERY":
                PrefsHelper.setLong("toolbar_battery_action_time", System.currentTimeMillis());
                screen = IntentUtil.createActivityStartIntent(context, BatterySaveActivity.class);
                break;
            case ACTION + "NETWORK":
                screen = IntentUtil.createActivityStartIntent(context, NetworkStatusActivity.class);
                break;
            // Unknown actions start nothing and do not close the shade.
            default:
                return;
        }
        // Set for every screen opened here, so each one knows it was started from a notification.
        screen.putExtra("back_to_main", true);
        context.startActivity(screen);
        // A button of a notification leaves the shade open; close it over the screen.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * 16 boost, 32 one-tap battery saving, 64 the app that uses the most memory.
     */
    private void onAlarm(int alarmType) {
        // Any other type, including the default 0 for a missing extra, sends nothing.
        switch (alarmType) {
            case 16:
                NotificationHelper.getInstance().sendBoostNotification();
                break;
            case 32:
                NotificationHelper.getInstance().sendOneTapSaveBattery();
                break;
            case 64:
                NotificationHelper.getInstance().responseHighCpuAlarm();
                break;
        }
    }
}
