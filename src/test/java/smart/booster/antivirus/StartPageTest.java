/*
 * Checks the order in which MainActivity picks its start page: an explicit jump_target extra wins,
 * both at creation and on a new intent; without it last_hot_dot_feature decides; with neither,
 * default_show_page does.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * The home screen's start page: "jump_target" (also on a new intent), else the page of the
 * feature the launcher badge points at, else the page chosen in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    @Test
    public void startPageFromJumpTargetOrHotDot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jump_target", 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());

        // A new intent to the live activity moves the same pager, so the earlier pager reference
        // is still the one to check.
        controller.newIntent(new Intent().putExtra("jump_target", 0));
        assertEquals(0, pager.getCurrentItem());

        // Feature 16 maps to the Security page, index 2, and the following intent without
        // jump_target falls back to it.
        PrefsHelper.setInt("last_hot_dot_feature", 16);
        controller.newIntent(new Intent());
        assertEquals(2, pager.getCurrentItem());
        // With the badge cleared, the settings value, page 0, decides for a freshly built home
        // screen.
        PrefsHelper.setInt("last_hot_dot_feature", 0);
        PrefsHelper.setInt("default_show_page", 0);
        pager = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
    }
}
