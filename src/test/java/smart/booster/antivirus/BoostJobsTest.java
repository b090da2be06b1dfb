package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.activity.ShortcutActivity;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * Phone boost: the boost page's button opens the boost screen, which stops the running user apps
 * that are not whitelisted, shows the result and keeps the time; a second boost within 30 minutes
 * shows the best-performance result and stops nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The screen is taller than the 854 px screenshot, as a status bar makes it on a phone: the result
// panel starts one screen height down and slides to the middle.
@Config(shadows = Device.Manager.class, qualifiers = "w480dp-h900dp")
public class BoostJobsTest {

    @Before
    public void device() throws Exception {
        Device.processes("u0_a10 2001 30 com.example.game 120000", "u0_a11 2002 12 com.example.chat 80000",
                "u0_a11 2003 2 com.example.chat:push 9000", "u0_a13 2004 8 co.vine.android 50000",
                "u0_a14 2005 3 smart.booster.antivirus 40000", "u0_a15 2006 1 com.example.removed 7000", "root 1 1 init 1000", "system 500 6 system_server 90000");
        Device.installApps();
    }

    @Test
    public void boostPageButtonBoostsOncePerHalfHour() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.view_wave).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent boost = shadowOf(home).getNextStartedActivity();
        assertEquals(ShortcutActivity.class.getName(), boost.getComponent().getClassName());

        ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class, boost).setup().get();
        TextView result = activity.findViewById(R.id.tvAppOptimization);
        Device.runUntil(() -> result.getText().length() > 0);
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), Device.stopped);
        assertTrue(result.getText().toString(), result.getText().toString().matches("Memory freed by [2-6]%"));
        assertTrue(System.currentTimeMillis() - PrefsHelper.getLong("last_boost_time", 0) < 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Device.screenshot(activity, "boost");

        Device.stopped.clear();
        ShortcutActivity again = Robolectric.buildActivity(ShortcutActivity.class, boost).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Your phone is at its best performance", ((TextView) again.findViewById(R.id.tvAppOptimization)).getText().toString());
        assertTrue(Device.stopped.isEmpty());
        Device.screenshot(again, "boost_best");
    }
}
