/*
 * Tests the real-time battery flow on a Robolectric phone: a 55 % battery of 4000 mAh drawing 300
 * mA, and three apps with 10, 30 and 20 minutes in front. The boost page's card is swiped into
 * view and read after one reading. Its click leads to the real-time screen, whose per-app rows are
 * read. The first row then opens the app's detail page. Each screen is built from the intent the
 * previous one started, and tick() lets one reading arrive before any values are read.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.AppDetailActivity;
import smart.booster.antivirus.activity.BatteryInstantActivity;
import smart.booster.antivirus.activity.MainActivity;

/**
 * Real-time battery use: 300 mA at 4 V is 1200 mW, shared by the apps' foreground time in the
 * last hour, and 0.25 mAh drawn every 3 s reading. The boost page's card (once swiped up) and the
 * real-time screen follow the readings; a row opens the app's battery details.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryInstantJobTest {

    @Test
    public void boostCardOpensRealTimeUseWithPerAppRows() throws Exception {
        // 300 mA at 4 V gives the 1200 mW checked below.
        BatteryDevice.battery(55, 4000, 300);
        BatteryDevice.apps(new String[]{"com.example.game", "com.example.video", "com.example.chat"}, new int[]{10, 30, 20});
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Any view on the boost page will do: swipeUp climbs to the page's ScrollView and drags it
        // up, which brings the card into view.
        BatteryDevice.swipeUp(main.findViewById(R.id.tv_realtime_power));
        tick();
        assertEquals("1200.0 mW", ((TextView) main.findViewById(R.id.tv_realtime_power)).getText().toString());
        // drawn since the page came into view, some seconds
        String drain = ((TextView) main.findViewById(R.id.tv_realtime_drain)).getText().toString();
        // The page's drain counts real time since the swipe, so only the format and a non-zero
        // value are fixed.
        assertTrue(drain, drain.matches("0\\.\\d\\d mAh") && !drain.equals("0.00 mAh"));
        AppStartTest.screenshot(main, new File("target/screens/battery_instant_card.png"));

        main.findViewById(R.id.layout_draining_battery).performClick();
        // Gives the click's handling time to start the next activity before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(main).getNextStartedActivity();
        home.pause().stop();
        // The screen starts from the intent the card's click sent, so the test covers what the
        // card passes along.
        BatteryInstantActivity instant = Robolectric.buildActivity(BatteryInstantActivity.class, next).setup().get();
        tick();
        assertEquals("1200.0 mW", ((TextView) instant.findViewById(R.id.instant_total_power_value)).getText().toString());
        // One 3 s reading at 300 mA is 300 × 3 / 3600 = 0.25 mAh.
        assertEquals("0.25 mAh", ((TextView) instant.findViewById(R.id.instant_total_drain_value)).getText().toString());
        ListView list = instant.findViewById(R.id.battery_power_list);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.id_battery_usage_title)).getText() + " " + ((TextView) row.findViewById(R.id.id_battery_power)).getText()
                    + " " + ((TextView) row.findViewById(R.id.id_battery_drain)).getText());
        }
        // Each share is the app's foreground minutes over 60: video 30/60 of 1200 mW is 600.0 mW
        // and of 0.25 mAh is 0.125, shown as 0.13. Chat 20/60 gives 400.0 mW and 0.08 mAh; game
        // 10/60 gives 200.0 mW and 0.04 mAh. The rows are ordered by share, largest first.
        assertEquals(Arrays.asList("video 600.0 mW 0.13 mAh", "chat 400.0 mW 0.08 mAh", "game 200.0 mW 0.04 mAh"), rows);
        AppStartTest.screenshot(instant, new File("target/screens/battery_instant.png"));

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(instant).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row click passes detail_type 1 along with the start.
        assertEquals(1, detail.getIntExtra("detail_type", 0));
        AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        tick();
        // Row 0 is video, so its detail page shows video's 600.0 mW.
        assertEquals("600.0 mW", ((TextView) page.findViewById(R.id.tv_power)).getText().toString());
        AppStartTest.screenshot(page, new File("target/screens/battery_app_detail.png"));
    }

    /** Lets one 3 s reading pass and its event reach the screens. */
    private static void tick() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        // The sleeps give the real-time pool threads time to post; the 3000 ms of looper time
        // covers one reading's interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
