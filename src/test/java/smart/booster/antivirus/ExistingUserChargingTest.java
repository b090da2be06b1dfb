package smart.booster.antivirus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.activity.SettingActivity;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * A user who already has a retention day stored (an update, not a new install) gets quick
 * charging switched on once; switched off in the settings, it stays off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExistingUserChargingTest.UpdatedApp.class)
public class ExistingUserChargingTest {

    /** The app as it starts after an update: its preferences already hold a retention day. */
    public static class UpdatedApp extends ApplicationEx {
        @Override
        public void onCreate() {
            getSharedPreferences("com.mobilesecurity.antivirus_preferences", Context.MODE_PRIVATE).edit().putInt("retention_day", 12).commit();
            super.onCreate();
        }
    }

    @Test
    public void existingUserGetsQuickChargingOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(PrefsHelper.getBoolean("quick_charging_enable", false));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_charging_switch).performClick();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(PrefsHelper.getBoolean("quick_charging_enable", true));
    }
}
