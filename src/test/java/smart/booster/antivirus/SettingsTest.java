/*
 * Drives the settings the way a user does: the home screen's settings icon starts SettingActivity,
 * its switch and dialog lists are clicked, and the effects are read back from PrefsHelper, the
 * settings' labels and freshly built home screens. The home controller stays alive in the
 * background so the test can see it rebuilt after the language change. The pick helper clicks one
 * row of the most recent dialog's list.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.activity.SettingActivity;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * The settings, opened from the home screen: the quick charging switch, the start page (the home
 * screen then opens on it) and the language (the settings restart in it, the home screen is
 * rebuilt in it, and every screen opened after it uses it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Test
    public void settingsChangeWhatTheAppDoes() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.iv_setting).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // Pausing and stopping the home screen puts it behind the settings, as a real activity
        // start would.
        home.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();

        assertFalse(PrefsHelper.getBoolean("quick_charging_enable", false)); // new user: off
        settings.findViewById(R.id.layout_charging_switch).performClick();
        assertTrue(PrefsHelper.getBoolean("quick_charging_enable", false));

        settings.findViewById(R.id.layout_selectTab).performClick();
        // Row 2 of the tab list is the Security page, which a new home screen then opens as pager
        // index 2.
        pick(R.id.list_selectTab, 2);
        assertEquals("Security", ((TextView) settings.findViewById(R.id.tv_current_tab)).getText().toString());
        ViewPager pager = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        AppStartTest.screenshot(settings, new File("target/screens/settings.png"));

        MainActivity oldHome = home.get();
        settings.findViewById(R.id.layout_language).performClick();
        // Row 3 of the language list is German; picking it stores "de" and finishes the settings,
        // which restart through an intent carrying the langchanged extra.
        pick(R.id.list, 3);
        assertEquals("de", PrefsHelper.getString("lion_language", ""));
        assertTrue(settings.isFinishing());
        next = shadowOf(settings).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("langchanged", false));
        settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        assertEquals("Deutsch", ((TextView) settings.findViewById(R.id.tv_current_language)).getText().toString());
        // Idling runs the home screen's posted rebuild, so the controller now returns a new
        // MainActivity instance with the German locale.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(oldHome, home.get());
        assertLocale("de", home.get());
        assertLocale("de", Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static void pick(int listId, int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // Populating makes the ListView create its row views; without it getChildAt would return
        // null and the click would have no row view.
        shadowOf(list).populateItems();
        // The position doubles as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void assertLocale(String language, Activity activity) {
        assertEquals(language, activity.getResources().getConfiguration().locale.getLanguage());
    }
}
