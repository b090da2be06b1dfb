package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import smart.booster.antivirus.activity.QuickChargingActivity;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.BatteryUtils;
import smart.booster.antivirus.service.LionWorkService;

/**
 * The charging screen: with the feature on, switching the screen off while charging opens it with
 * the battery's figures; it pauses and resumes its animations with the screen, its menu turns the
 * feature off for the next plug-in, the home key closes it, a swipe up dismisses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp")
public class QuickChargingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenOffWhileChargingOpensChargingScreen() throws Exception {
        // Frames run only as the clock is stepped: otherwise Robolectric replays the bubbles'
        // self-restarting animation without the clock moving, and never returns.
        ShadowChoreographer.setPaused(true);
        PrefsHelper.setBoolean("quick_charging_enable", true);
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        Robolectric.buildService(LionWorkService.class).create();
        for (int i = 0; i < 250 && PrefsHelper.getInt("lastChargeStatus", 0) != 1; i++) {
            Thread.sleep(20);
            step(100);
        }

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        step(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickChargingActivity.class.getName(), started.getComponent().getClassName());

        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        String before = clock.format(new Date());
        ActivityController<QuickChargingActivity> controller = Robolectric.buildActivity(QuickChargingActivity.class, started).setup();
        step(1500);
        QuickChargingActivity activity = controller.get();
        assertEquals("40", text(activity, R.id.tv_battery_percent));
        String time = text(activity, R.id.tv_time);
        assertTrue(time, time.equals(before) || time.equals(clock.format(new Date())));
        assertTrue(text(activity, R.id.tv_date).startsWith(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date())));
        long minutes = BatteryUtils.getChargingTimeForOnePercent(true) * 60;
        assertEquals(String.format("%02dh %02dmin", minutes / 60, minutes % 60), text(activity, R.id.tv_charging_time_left));
        AppStartTest.screenshot(activity, new File("target/screens/quick_charging.png"));

        // The screen going off pauses the page and stops the bubbles; back on, they rise again.
        View bubble = activity.findViewById(R.id.img_bubble1);
        assertNotNull(bubble.getAnimation());
        controller.pause();
        assertNull(bubble.getAnimation());
        controller.resume();
        step(1500);
        assertNotNull(bubble.getAnimation());

        // The menu's "disable", confirmed, turns the feature off for the next plug-in.
        activity.findViewById(R.id.layout_quick_charging_more).performClick();
        activity.findViewById(R.id.layout_menu_quick_charging_disable).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertFalse(PrefsHelper.getBoolean("quick_charging_enable", true));
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        step(100);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The home key closes it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        step(100);
        assertTrue(activity.isFinishing());

        // A swipe up from the bottom edge dismisses it.
        activity = Robolectric.buildActivity(QuickChargingActivity.class, started).setup().get();
        step(500);
        View scroll = activity.findViewById(R.id.layout_scroll);
        int bottom = scroll.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, bottom, 0));
        for (int y = bottom - 30; y > bottom - 400; y -= 30) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, bottom - 400, 0));
        // Released past 100dp, the page slides up and finishes at the end of the slide.
        Animation slide = scroll.getAnimation();
        assertTrue(slide.getFillAfter());
        long now = AnimationUtils.currentAnimationTimeMillis();
        slide.getTransformation(now, new Transformation());
        assertFalse(activity.isFinishing());
        slide.getTransformation(now + slide.getDuration(), new Transformation());
        assertTrue(activity.isFinishing());

        // A closed cover closes it too.
        activity = Robolectric.buildActivity(QuickChargingActivity.class, started).setup().get();
        step(500);
        app.sendBroadcast(new Intent("com.samsung.cover.OPEN").putExtra("coverOpen", false));
        step(100);
        assertTrue(activity.isFinishing());
    }

    private static Intent battery(int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_CHARGING ? BatteryManager.BATTERY_PLUGGED_AC : 0);
    }

    private static String text(QuickChargingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Steps the main looper by bounded time: the bubbles restart themselves while charging. */
    private static void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
