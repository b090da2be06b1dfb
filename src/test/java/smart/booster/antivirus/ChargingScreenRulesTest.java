/*
 * Drives the app's charging-screen triggers with broadcasts and checks after each one whether
 * QuickChargingActivity was started. The test registers a launcher and a dialer with the package
 * manager, turns the feature preference on, starts LionWorkService and waits until it has recorded
 * the discharging state. It then walks through plug-ins and screen-offs while the front app, lock,
 * cover and preference change. Order matters: each step relies on the charge, lock and cover state
 * left by the steps before it, and send takes one started activity off the queue after every
 * broadcast.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.service.LionWorkService;

/**
 * When the two managers open the charging screen: on plugging in (BatteryChangeManager) only with
 * a launcher in front or the screen locked; on screen off (ScreenStateManager) only while
 * charging and not in a call; both only with the cover open and the feature on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void plugInAndScreenOffOpenTheChargingScreenOnlyWhenAllowed() throws Exception {
        PrefsHelper.setBoolean("quick_charging_enable", true);
        addApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.example.launcher");
        addApp(new Intent(Intent.ACTION_CALL), "com.example.dialer");
        // Setting -1 first lets the loop below tell when the service has read the sticky
        // discharging broadcast and written 0.
        PrefsHelper.setInt("lastChargeStatus", -1);
        app.sendStickyBroadcast(battery(false));
        Robolectric.buildService(LionWorkService.class).create();
        // Polls up to 250 times at 20 ms (about 5 s), draining the main looper each round so that
        // posted work runs.
        for (int i = 0; i < 250 && PrefsHelper.getInt("lastChargeStatus", -1) != 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // No front app has been set yet, so a plug-in with the screen unlocked must not open the
        // charging screen.
        assertEquals("app in front", false, plugIn());
        send(battery(false));
        // Screen-off while discharging opens nothing, but it leaves the screen locked for the
        // plug-in that follows.
        assertEquals("screen off, not charging", false, send(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertEquals("plug-in, screen locked", true, send(battery(true)));
        // A second charging broadcast with no unplug between is not a new plug-in.
        assertEquals("still charging", false, send(battery(true)));
        // USER_PRESENT unlocks the screen, so the next plug-in depends on the front app again.
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals("app in front again", false, plugIn());
        LockerDevice.bringToFront("com.example.launcher");
        assertEquals("plug-in, launcher in front", true, plugIn());

        assertEquals("screen off, charging", true, send(new Intent(Intent.ACTION_SCREEN_OFF)));
        // The dialer was registered for ACTION_CALL, so having it in front counts as being in a
        // call.
        LockerDevice.bringToFront("com.example.dialer");
        assertEquals("screen off in a call", false, send(new Intent(Intent.ACTION_SCREEN_OFF)));
        LockerDevice.bringToFront("com.example.launcher");

        send(new Intent("com.samsung.cover.OPEN").putExtra("coverOpen", false));
        assertEquals("plug-in, cover closed", false, plugIn());
        assertEquals("screen off, cover closed", false, send(new Intent(Intent.ACTION_SCREEN_OFF)));
        // The last assertion expects the cover open again, so this LG event without an extra
        // counts as opening it.
        send(new Intent("com.lge.android.intent.action.ACCESSORY_COVER_EVENT"));

        PrefsHelper.setBoolean("quick_charging_enable", false);
        assertEquals("plug-in, feature off", false, plugIn());
        assertEquals("screen off, feature off", false, send(new Intent(Intent.ACTION_SCREEN_OFF)));
        PrefsHelper.setBoolean("quick_charging_enable", true);
        assertEquals("cover open, feature on", true, send(new Intent(Intent.ACTION_SCREEN_OFF)));
    }

    /**
     * Unplugging first makes the second broadcast a change of charge status, which is what a
     * plug-in needs.
     */
    private boolean plugIn() {
        send(battery(false));
        return send(battery(true));
    }

    /** Whether the broadcast opened the charging screen. */
    private boolean send(Intent intent) {
        // The main looper is drained so that the receivers run before the started-activity queue
        // is read.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started != null && started.getComponent().getClassName().endsWith(".QuickChargingActivity");
    }

    private static Intent battery(boolean charging) {
        // Level 40 of 100; charging sets status CHARGING and plugged USB, while discharging sets
        // status DISCHARGING and plugged 0.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_USB : 0);
    }

    private void addApp(Intent intent, String packageName) {
        // The package manager resolves the given intent to this package's ".Main" activity, which
        // is how the home and call apps are found.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
