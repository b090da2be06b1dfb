package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.AppDetailActivity;
import smart.booster.antivirus.activity.BatteryInstantActivity;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * Drain-fast alert: while the real-time readings run (the boost page in view), an app drawing
 * 1000 mW or more on battery raises the drain-fast notification once; opening it shows the app
 * on top, and no further alert comes within the hour after. After half an hour the alert has
 * expired; an alerted app with no use shows none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrainFastJobTest {

    @Test
    public void appDrainingFastRaisesTheNotificationOnce() throws Exception {
        BatteryDevice.battery(55, 4000, 500);
        BatteryDevice.apps(new String[]{"com.example.game", "com.example.video", "com.example.chat"}, new int[]{10, 30, 20});
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        BatteryDevice.runUntil(() -> shadowOf(notifications).getNotification(512) != null);
        readings(3);
        assertEquals(1, PrefsHelper.getInt("notification_battery_drain_count", 0));
        assertEquals("com.example.video", PrefsHelper.getString("draining_fast_package_name", ""));

        Notification alert = shadowOf(notifications).getNotification(512);
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        home.pause().stop();
        ActivityController<BatteryInstantActivity> opened = Robolectric.buildActivity(BatteryInstantActivity.class, open).setup();
        BatteryInstantActivity instant = opened.get();
        readings(1);
        assertEquals(instant.getString(R.string.battery_save_consumeh), ((TextView) instant.findViewById(R.id.tv_status)).getText().toString());
        View top = ((ListView) instant.findViewById(R.id.battery_power_list)).getChildAt(0);
        assertEquals("video", ((TextView) top.findViewById(R.id.id_battery_usage_title)).getText().toString());
        assertEquals(View.VISIBLE, top.findViewById(R.id.layout_tag).getVisibility());
        AppStartTest.screenshot(instant, new File("target/screens/battery_drain_fast.png"));

        // The drain stops and starts again: held back within the hour after the alert was opened.
        BatteryDevice.battery(55, 4000, 100);
        readings(1);
        BatteryDevice.battery(55, 4000, 500);
        readings(2);
        assertEquals(1, PrefsHelper.getInt("notification_battery_drain_count", 0));

        // Half an hour after the alert it has expired: the apps are listed by use under a normal header.
        opened.pause().stop().destroy(); // it moves its app up in the readings that all screens share
        BatteryDevice.battery(55, 4000, 100);
        BatteryDevice.apps(new String[]{"com.example.chat"}, new int[]{60});
        PrefsHelper.setLong("last_drain_fast_time", System.currentTimeMillis() - 31 * 60000L);
        BatteryInstantActivity later = Robolectric.buildActivity(BatteryInstantActivity.class).setup().get();
        readings(1);
        assertEquals(later.getString(R.string.battery_consume_normal), ((TextView) later.findViewById(R.id.tv_status)).getText().toString());
        top = ((ListView) later.findViewById(R.id.battery_power_list)).getChildAt(0);
        assertEquals("chat", ((TextView) top.findViewById(R.id.id_battery_usage_title)).getText().toString());

        // An alerted app with no use in the last hour is on top with none, and so is its battery page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(Device.packageInfo("com.example.mail", "mail"));
        PrefsHelper.setString("draining_fast_package_name", "com.example.mail");
        PrefsHelper.setLong("last_drain_fast_time", System.currentTimeMillis());
        ActivityController<BatteryInstantActivity> alertedScreen = Robolectric.buildActivity(BatteryInstantActivity.class).setup();
        BatteryInstantActivity alerted = alertedScreen.get();
        readings(1);
        top = ((ListView) alerted.findViewById(R.id.battery_power_list)).getChildAt(0);
        assertEquals("mail", ((TextView) top.findViewById(R.id.id_battery_usage_title)).getText().toString());
        assertEquals("0.0 mW", ((TextView) top.findViewById(R.id.id_battery_power)).getText().toString());
        top.performClick();
        alertedScreen.pause().stop().destroy(); // closed, it no longer adds its entry to the readings
        AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, shadowOf(alerted).getNextStartedActivity()).setup().get();
        readings(1);
        assertEquals("0.0 mW", ((TextView) page.findViewById(R.id.tv_power)).getText().toString());
        assertEquals("0.00 mAh", ((TextView) page.findViewById(R.id.tv_drain)).getText().toString());
    }

    /** Lets n 3 s readings pass on the real-time thread and their events reach the screens. */
    private static void readings(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
