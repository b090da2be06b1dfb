/*
 * Runs the CPU cooler twice from the home screen's temperature card. A sticky battery broadcast
 * supplies the temperature, and the process table from Device supplies the apps to stop. The first
 * run stops the cleanable apps and records the kept temperature and the cooling time, then its
 * result page hands off to boost. Meanwhile the home card falls toward the kept value. The second
 * run, within the half hour, stops nothing. The helpers cool and cooled hold the click-to-activity
 * chain that both runs share.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.CoolerActivity;
import smart.booster.antivirus.activity.CoolerResultActivity;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.activity.ShortcutActivity;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * CPU cooler: the boost page's temperature card opens the cooler, which stops the cleanable apps,
 * keeps the lowered temperature and shows the degrees dropped; for 30 minutes the card shows the
 * kept temperature and a second cooling finds nothing to do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.Manager.class)
public class CoolerJobsTest {

    @Test
    public void temperatureCardCoolsOncePerHalfHour() throws Exception {
        // Vine is whitelisted, and this app and init are not cleanable, so only game, chat and
        // news are expected to stop, in table order.
        Device.processes("u0_a10 2001 30 com.example.game 120000", "u0_a11 2002 12 com.example.chat 80000",
                "u0_a12 2003 9 com.example.news 60000", "u0_a13 2004 8 co.vine.android 50000",
                "u0_a14 2005 3 smart.booster.antivirus 40000", "root 1 1 init 1000");
        Device.installApps();
        Device.install("com.example.news", "News", Color.YELLOW);
        // EXTRA_TEMPERATURE is in tenths of a degree, so 450 shows as 45 on the card.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 450).putExtra(BatteryManager.EXTRA_LEVEL, 55).putExtra(BatteryManager.EXTRA_SCALE, 100));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView cardTemperature = home.findViewById(R.id.tv_cpu_temp);
        Device.runUntil(() -> "45".equals(cardTemperature.getText().toString()));

        Intent cool = cool(home);
        assertEquals(45, cool.getIntExtra("org_temperature", 0));
        Activity result = cooled(cool);
        // Device.Manager records each killBackgroundProcesses call, which gives the order of this
        // list.
        assertEquals(Arrays.asList("com.example.game", "com.example.chat", "com.example.news"), Device.stopped);
        assertEquals(new HashSet<>(Device.stopped), PrefsHelper.recentTasks.keySet());
        assertTrue(System.currentTimeMillis() - PrefsHelper.getLong("last_cooler_time", 0) < 60000);
        // The kept temperature 42 against the starting 45 gives the "3℃" title below.
        assertEquals(42, PrefsHelper.getKeepTemperature());
        assertEquals("3℃", ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
        Device.screenshot(result, "cooler_result");
        ViewGroup cards = result.findViewById(R.id.view_feature_fill_view);
        // Child 1 of the feature cards is expected to be Boost, and clicking it starts
        // ShortcutActivity and finishes the result page.
        assertEquals("Boost", ((TextView) cards.getChildAt(1)).getText().toString());
        cards.getChildAt(1).performClick();
        assertEquals(ShortcutActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());

        // The card's temperature moves down from 45 but is checked never to go below the kept 42.
        Device.runUntil(() -> Integer.parseInt(cardTemperature.getText().toString()) < 45);
        assertTrue(cardTemperature.getText().toString(), Integer.parseInt(cardTemperature.getText().toString()) >= 42);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_boost_temperature_best).getVisibility());
        Device.screenshot(home, "cooler_card");

        // The stop list is cleared so the second run's emptiness is measured on its own.
        Device.stopped.clear();
        result = cooled(cool(home));
        assertTrue(Device.stopped.isEmpty());
        assertEquals("OPTIMAL", ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
        assertEquals(42, PrefsHelper.getKeepTemperature());
    }

    private static Intent cool(MainActivity home) {
        home.findViewById(R.id.layout_cpu_cooler).performClick();
        // Click handling posts the start with a delay, so 300 ms of looper time passes before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent cool = shadowOf(home).getNextStartedActivity();
        assertEquals(CoolerActivity.class.getName(), cool.getComponent().getClassName());
        return cool;
    }

    private static Activity cooled(Intent cool) throws Exception {
        CoolerActivity cooler = Robolectric.buildActivity(CoolerActivity.class, cool).setup().get();
        // The cooler finishes itself once its work is done, and the next started activity is then
        // the result page.
        Device.runUntil(cooler::isFinishing);
        Intent result = shadowOf(cooler).getNextStartedActivity();
        assertEquals(CoolerResultActivity.class.getName(), result.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(CoolerResultActivity.class, result).setup().get();
        // Three seconds of main-looper time let the result page's delayed posts run before the
        // caller reads its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shown;
    }
}
