/*
 * Tests the battery ranking on the boost page and in the full ranking screen. Four apps are set
 * up, one never in front, and game gets a second usage entry. The boost page's top three name and
 * percent views are read. Its card then starts the ranking activity, built from that intent. The
 * list rows and the update time are read from it, waiting with runUntil because the ranking loads
 * off the main thread.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowUsageStatsManager;

import smart.booster.antivirus.activity.BatteryRankActivity;
import smart.booster.antivirus.activity.MainActivity;

/**
 * Battery ranking: the boost page shows the three apps with the largest share of battery use,
 * and its card opens the full ranking with the update time. Shares are each app's foreground
 * time (all its entries together) over all apps' time; apps never in front are left out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryRankJobTest {

    @Test
    public void boostPageShowsTopThreeAndOpensRanking() throws Exception {
        // Only the foreground times matter for ranking; the battery is set so the page has
        // readings.
        BatteryDevice.battery(55, 4000, 20);
        // idle gets 0 minutes, so it must not appear among the ranked apps.
        BatteryDevice.apps(new String[]{"com.example.game", "com.example.video", "com.example.chat", "com.example.idle"}, new int[]{10, 30, 20, 0});
        long now = System.currentTimeMillis();
        // A second entry of 40 minutes makes game's total 10 + 40 = 50 minutes. That makes 100
        // minutes in all with video's 30 and chat's 20, so the shares are 50 %, 30 % and 20 %.
        shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.game")
                        .setFirstTimeStamp(now - 20 * 60000L).setLastTimeStamp(now - 10 * 60000L).setTotalTimeInForeground(40 * 60000L).build());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> top = new ArrayList<>();
        int[][] ids = {{R.id.tv_battery_rank_app_name_0, R.id.tv_battery_rank_app_percent_0},
                {R.id.tv_battery_rank_app_name_1, R.id.tv_battery_rank_app_percent_1}, {R.id.tv_battery_rank_app_name_2, R.id.tv_battery_rank_app_percent_2}};
        for (int[] row : ids) {
            top.add(((TextView) main.findViewById(row[0])).getText() + " " + ((TextView) main.findViewById(row[1])).getText());
        }
        // Game rises from last by its own first entry to first once its entries are summed.
        assertEquals(Arrays.asList("game 50%", "video 30%", "chat 20%"), top);
        // With usage present, the no-data tip stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_battery_rank_tips_nodata).getVisibility());
        View card = main.findViewById(R.id.layout_boost_card_battery_usage_rank);
        ((ScrollView) main.findViewById(R.id.view_suction_card_view)).scrollTo(0, card.getTop());
        AppStartTest.screenshot(main, new File("target/screens/battery_rank_card.png"));

        card.performClick();
        // The start may come after background work, so the test polls until an activity has been
        // started.
        BatteryDevice.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        BatteryRankActivity rank = Robolectric.buildActivity(BatteryRankActivity.class, next).setup().get();
        ListView list = rank.findViewById(R.id.lv_battery_rank);
        // Three rows, not four: the idle app is left out.
        BatteryDevice.runUntil(() -> list.getChildCount() == 3);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_rank_num)).getText() + " " + ((TextView) row.findViewById(R.id.tv_app_name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_battery_percent)).getText());
        }
        // The full ranking numbers each row from 1 in the same order as the boost page.
        assertEquals(Arrays.asList("1 game 50%", "2 video 30%", "3 chat 20%"), rows);
        // The stats' time of the computation, which lies between the test's start and now.
        SimpleDateFormat minutes = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        String shown = ((TextView) rank.findViewById(R.id.tv_update_time)).getText().toString();
        // The format is precise to the minute, and the minute can roll over while the test runs.
        // Either the start's minute or the present one is accepted.
        assertTrue(shown, shown.equals("Last updated: " + minutes.format(new Date(now)))
                || shown.equals("Last updated: " + minutes.format(new Date())));
        AppStartTest.screenshot(rank, new File("target/screens/battery_rank.png"));
    }
}
