/*
 * Tests the app's reaction to battery broadcasts, with only level, scale and temperature set. Each
 * step sends a sticky ACTION_BATTERY_CHANGED and then awaits a notification or checks that none
 * came. The spacing is set through the PrefsHelper keys "notification_time_low_power" and
 * "last_battery_save".
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.booster.antivirus.activity.BatterySaveActivity;
import smart.booster.antivirus.activity.CoolerActivity;
import smart.booster.antivirus.manager.NotificationScheduler;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * The battery broadcast: at 30 % or less the low-battery notification opens the battery saver, at
 * most once in 2 hours and not within 30 minutes of a battery save; above 60 ℃ the temperature
 * notification opens the cooler, at most once in 2 hours.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryNotificationsTest {

    @Test
    public void lowBatteryAndHighTemperatureNotifyAsSpaced() throws Exception {
        NotificationScheduler.getInstance(); // LionWorkService creates it at start
        // 20 % is below the 30 % mark and 650 tenths is 65 ℃, above 60 ℃, so one broadcast raises
        // both notifications.
        battery(20, 650);
        Notification low = Notifications.await(128);
        assertEquals("Battery is low. Stop draining apps to last longer. | Save", Notifications.texts(low));
        Notifications.opens(low, BatterySaveActivity.class);
        Notification hot = Notifications.await(64);
        assertEquals("CPU temperature is high: 65℃ | Cool", Notifications.texts(hot));
        Notifications.opens(hot, CoolerActivity.class);
        Notifications.cancelAll();

        // Both notifications were just posted, so the 2-hour spacing holds both back.
        battery(19, 660);
        Notifications.assertNonePosted();
        long threeHoursAgo = System.currentTimeMillis() - 3 * 3600 * 1000L;
        PrefsHelper.setLong("notification_time_low_power", threeHoursAgo);
        PrefsHelper.setLong("last_battery_save", System.currentTimeMillis() - 10 * 60 * 1000L);
        // The last low-battery notification is now 3 h old, but a save 10 minutes ago still blocks
        // it. 400 tenths is 40 ℃, too cool to notify.
        battery(18, 400);
        Notifications.assertNonePosted();
        PrefsHelper.setLong("last_battery_save", 0L);
        battery(31, 400);
        // 31 % lies just above the mark.
        Notifications.assertNonePosted();
        battery(30, 400);
        // 30 % is at the mark and counts as low.
        Notifications.await(128);
    }

    private static void battery(int level, int tenthsOfDegree) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree));
    }
}
