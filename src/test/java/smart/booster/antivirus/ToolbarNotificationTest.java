/*
 * Runs ForegroundToolBarService against faked device figures and inspects the foreground
 * notification it posts: the remote views are inflated into a real view tree to read labels and
 * icons, and each button's click is fired and matched to the activity it starts. The notification
 * is rebuilt on its own, so the next helper waits for a different Notification object before the
 * test reads it. A recent CPU alert time followed by screen-off and screen-on events checks that
 * the warning icon is dropped, and destroying the service checks that no refresh comes back.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowService;

import smart.booster.antivirus.activity.BatterySaveActivity;
import smart.booster.antivirus.activity.CoolerActivity;
import smart.booster.antivirus.activity.JunkCleanActivity;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.activity.NetworkStatusActivity;
import smart.booster.antivirus.activity.SecurityScanActivity;
import smart.booster.antivirus.activity.ShortcutActivity;
import de.greenrobot.event.EventBus;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.holder.ScreenOffEvent;
import smart.booster.antivirus.model.holder.ScreenOnEvent;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.service.ForegroundToolBarService;

/**
 * The toolbar: the foreground notification shows CPU, battery and speeds with its labels, its body
 * opens the main screen and each of its six buttons opens its screen through the app's receiver
 * (writes target/screens/toolbar.png). High CPU warns, but not within 30 minutes of a CPU alert;
 * a destroyed service refreshes no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarNotificationTest {

    @Test
    public void toolbarShowsFiguresAndButtonsOpenTheirScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two processes feed the CPU reading; the asserted 75 equals the sum of their third
        // column, 45 and 30.
        Device.table("u0_a12 1234 45 com.example.game\nu0_a13 1300 30 com.example.video\n");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total with 1 GiB available for the memory figures.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Sticky, so the service can read the battery state whenever it registers; the temperature
        // extra is in tenths of a degree, so 410 means 41.0, and the level is 20 out of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 410)
                .putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));

        ServiceController<ForegroundToolBarService> controller = Robolectric.buildService(ForegroundToolBarService.class).create();
        ForegroundToolBarService service = controller.get();
        ShadowService shadow = shadowOf(service);
        // Passing null as the previous notification makes next wait for the first one posted.
        Notification notification = next(shadow, null);
        assertEquals(1, shadow.getLastForegroundNotificationId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Applying the RemoteViews inflates the layout the system would show, so findViewById
        // works on it.
        View toolbar = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("75", text(toolbar, R.id.tv_cpu_percent));
        assertEquals("%", text(toolbar, R.id.tv_precent_unit_language_others));
        assertEquals("Boost", text(toolbar, R.id.tv_boost));
        assertEquals("Battery", text(toolbar, R.id.tv_battery));
        assertTrue(text(toolbar, R.id.tv_toolbar_down_speed).endsWith("/s"));
        assertNotNull(((ImageView) toolbar.findViewById(R.id.iv_battery_progress)).getDrawable());
        // The warn icon has a drawable here because CPU use is high and no CPU alert time has been
        // stored yet.
        assertNotNull(((ImageView) toolbar.findViewById(R.id.iv_toolbar_cpu_warn)).getDrawable());
        screenshot(toolbar, new File("target/screens/toolbar.png"));

        int[] buttons = {R.id.layout_boost, R.id.layout_cpu, R.id.layout_clean, R.id.layout_security, R.id.layout_battery, R.id.layout_network};
        Class<?>[] screens = {ShortcutActivity.class, CoolerActivity.class, JunkCleanActivity.class, SecurityScanActivity.class,
                BatterySaveActivity.class, NetworkStatusActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each click fires the button's pending intent, and the started screen is read from
            // the application's shadow, not from an activity.
            toolbar.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("back_to_main", false));
            if (screens[i] == CoolerActivity.class) {
                // The cooler receives the battery temperature in whole degrees: 410 tenths becomes
                // 41.
                assertEquals(41, started.getIntExtra("org_temperature", 0));
            }
        }
        // The boost, clean and battery buttons also stamp today's time for their action; the other
        // three buttons are not checked for this.
        assertTrue(DateUtil.isToday(PrefsHelper.getLong("toolbar_boost_action_time", 0)));
        assertTrue(DateUtil.isToday(PrefsHelper.getLong("toolbar_clean_action_time", 0)));
        assertTrue(DateUtil.isToday(PrefsHelper.getLong("toolbar_battery_action_time", 0)));

        // A CPU alert one minute ago falls inside the 30-minute quiet window, so the refreshed
        // toolbar must drop the warning while still showing 75.
        PrefsHelper.setLong("last_cpu_much_usage_time", System.currentTimeMillis() - 60 * 1000);
        EventBus.getDefault().post(new ScreenOffEvent());
        EventBus.getDefault().post(new ScreenOnEvent()); // refreshes at once
        Notification refreshed = next(shadow, notification);
        toolbar = refreshed.contentView.apply(app, new FrameLayout(app));
        assertEquals("75", text(toolbar, R.id.tv_cpu_percent));
        assertNull(((ImageView) toolbar.findViewById(R.id.iv_toolbar_cpu_warn)).getDrawable());

        controller.destroy();
        Thread.sleep(9000); // past the 8 s refresh
        assertNull(shadow.getLastForegroundNotification()); // the destroy removed it; no refresh posts again
    }

    private static Notification next(ShadowService shadow, Notification previous) throws InterruptedException {
        // Compares by identity and waits up to 1500 rounds of 20 ms, about 30 s, for a
        // notification object other than previous.
        for (int i = 0; i < 1500 && shadow.getLastForegroundNotification() == previous; i++) { // a slow machine takes seconds
            Thread.sleep(20);
        }
        assertNotNull(shadow.getLastForegroundNotification());
        return shadow.getLastForegroundNotification();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void screenshot(View view, File file) throws Exception {
        // Lays the view out 480 px wide and exactly as tall as its layout params say, then draws
        // it into an ARGB bitmap and writes a lossless PNG, creating the folder first.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
