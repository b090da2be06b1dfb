/*
 * Tests the battery saver with a shadow ActivityManager that records, in a shared list, the
 * packages it is asked to kill. The first test goes from the boost page's card to the saver's
 * checked list, unchecks one app, and stops the rest. It then reads the result page. The second
 * test walks the 30-minute window after a save, using "last_battery_save" and
 * CleanListManager.cleanedApps. The third stops more apps than the list shows as rows. Each test
 * resets cleanedApps and, where it matters, the save time, since both outlive a single test.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import smart.booster.antivirus.activity.BatterySaveActivity;
import smart.booster.antivirus.activity.BatterySaveResultActivity;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.manager.CleanListManager;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.pojo.TaskRecord;
import smart.booster.antivirus.view.FeatureFillView;

/**
 * Battery saver from the boost page's card: the running apps with their battery shares, all
 * checked; stop stops the checked ones and the result shows the minutes gained.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BatterySaveJobTest.StoppingActivityManager.class)
public class BatterySaveJobTest {
    /**
     * Static so the shadow can reach it; the first test clears it before it checks the stop order.
     */
    static final List<String> stopped = new ArrayList<>();

    @Implements(ActivityManager.class)
    public static class StoppingActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // Records the package instead of killing it, which lets the test check which apps were
            // stopped and in what order.
            stopped.add(packageName);
        }
    }

    @Test
    public void boostCardSaverStopsCheckedAppsAndShowsMinutes() throws Exception {
        stopped.clear();
        CleanListManager.cleanedApps.clear();
        // A save time of 0 lies far outside the 30-minute window, so every running app is listed.
        PrefsHelper.setLong("last_battery_save", 0L);
        BatteryDevice.battery(55, 4000, 20);
        BatteryDevice.apps(new String[]{"com.example.game", "com.example.video", "com.example.chat"}, new int[]{10, 30, 20});
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        TextView count = main.findViewById(R.id.tv_app_num);
        // The running-app count fills in after background work; the test polls until it reads 3.
        BatteryDevice.runUntil(() -> "3".equals(count.getText().toString()));
        assertEquals("3", count.getText().toString());

        main.findViewById(R.id.layout_battery_save).performClick();
        BatteryDevice.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        home.pause().stop();
        BatterySaveActivity save = Robolectric.buildActivity(BatterySaveActivity.class, next).setup().get();
        ListView list = save.findViewById(R.id.battery_list);
        BatteryDevice.runUntil(() -> list.getChildCount() == 3);
        // 55 % is the level set by battery(55, …).
        assertEquals("55%", ((TextView) save.findViewById(R.id.current_value)).getText().toString());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertTrue(((CheckBox) row.findViewById(R.id.app_item_check)).isChecked());
            rows.add(((TextView) row.findViewById(R.id.app_item_name)).getText() + "" + ((TextView) row.findViewById(R.id.consume_value)).getText());
        }
        // Shares are foreground minutes over 60: video 30/60 = 50.0 %, chat 20/60 = 33.3 %, game
        // 10/60 = 16.7 %, largest first.
        assertEquals(Arrays.asList("video 50.0%", "chat 33.3%", "game 16.7%"), rows);
        // Clicking the chat row unchecks it, so chat is kept out of the stop, as the stopped list
        // below shows.
        list.getChildAt(1).performClick();
        AppStartTest.screenshot(save, new File("target/screens/battery_save.png"));

        save.findViewById(R.id.stop_btn).performClick();
        BatteryDevice.runUntil(() -> shadowOf(save).peekNextStartedActivity() != null);
        // Checked apps are stopped in list order, skipping the unchecked chat.
        assertEquals(Arrays.asList("com.example.video", "com.example.game"), stopped);
        // The unchecked app is remembered as left over for the next visit within the window.
        assertEquals("com.example.chat", CleanListManager.cleanedApps.iterator().next().name);
        // Stopping records the save time, which starts the 30-minute window.
        assertTrue(System.currentTimeMillis() - PrefsHelper.getLong("last_battery_save", 0L) < 60000L);
        Intent result = shadowOf(save).getNextStartedActivity();
        assertEquals(BatterySaveResultActivity.class.getName(), result.getComponent().getClassName());
        long level = result.getLongExtra("intent_data", 0);
        // The extra the result page receives is 1 or 2 here.
        assertTrue(level == 1 || level == 2);

        BatterySaveResultActivity page = Robolectric.buildActivity(BatterySaveResultActivity.class, result).setup().get();
        // Never true, so the looper runs for the full 200 steps, about 10 s, letting the result
        // page finish its animation.
        BatteryDevice.runUntil(() -> false);
        // 1 % of a 4000 mAh battery lasts 120 min at 20 mA; the page shows a tenth plus 2 to 4.
        String minutes = ((TextView) page.findViewById(R.id.tv_extend_value)).getText().toString().replaceAll("\\D", "");
        int shown = Integer.parseInt(minutes);
        // For level 1 this accepts 14 to 16 minutes; for level 2, 26 to 28.
        assertTrue(minutes, shown >= 12 * level + 2 && shown <= 12 * level + 4);
        FeatureFillView cards = page.findViewById(R.id.view_feature_fill_view);
        assertTrue(cards.isShown() && cards.getChildCount() > 0);
        AppStartTest.screenshot(page, new File("target/screens/battery_save_result.png"));
    }

    /**
     * Within 30 minutes of a save only the apps left unchecked are listed; with none the result
     * shows at once. A screen left while its list loads stops its scanning dots.
     */
    @Test
    public void halfHourAfterASaveListsOnlyLeftoverApps() throws Exception {
        BatteryDevice.battery(55, 4000, 20);
        BatteryDevice.apps(new String[]{"com.example.game", "com.example.video", "com.example.chat"}, new int[]{10, 30, 20});
        CleanListManager.cleanedApps.clear();
        // 29 minutes after a save is inside the window, and with no leftovers there is nothing to
        // list.
        PrefsHelper.setLong("last_battery_save", System.currentTimeMillis() - 29 * 60000L);
        BatterySaveActivity saved = Robolectric.buildActivity(BatterySaveActivity.class).setup().get();
        Intent result = shadowOf(saved).getNextStartedActivity();
        assertTrue(saved.isFinishing());
        // With nothing stopped, the result gets 0.
        assertEquals(0L, result.getLongExtra("intent_data", -1));
        BatterySaveResultActivity page = Robolectric.buildActivity(BatterySaveResultActivity.class, result).setup().get();
        // A value of 0 shows the promotion text in place of a minute count.
        assertEquals(page.getString(R.string.battery_result_good_promotion), ((TextView) page.findViewById(R.id.tv_extend_value)).getText().toString());

        TaskRecord left = new TaskRecord();
        left.name = "com.example.chat";
        CleanListManager.cleanedApps.add(left);
        // Inside the window, only the one leftover app, chat, is listed.
        assertEquals(1, ((ListView) Robolectric.buildActivity(BatterySaveActivity.class).setup().get().findViewById(R.id.battery_list)).getAdapter().getCount());

        CleanListManager.cleanedApps.clear();
        // 31 minutes is past the window, so all three apps are listed again.
        PrefsHelper.setLong("last_battery_save", System.currentTimeMillis() - 31 * 60000L);
        ListView all = Robolectric.buildActivity(BatterySaveActivity.class).setup().get().findViewById(R.id.battery_list);
        BatteryDevice.runUntil(() -> all.getAdapter().getCount() == 3);
        assertEquals(3, all.getAdapter().getCount());

        // Left before its list has loaded (the list then stays unshown), the screen stops its scanning dots.
        ActivityController<BatterySaveActivity> loading = Robolectric.buildActivity(BatterySaveActivity.class);
        // Finishing before create makes the screen go through its whole lifecycle before its list
        // can load.
        loading.get().finish();
        loading.create().start().resume().pause().stop().destroy();
        TextView advice = loading.get().findViewById(R.id.tv_advice);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the text once, then again after about 900 ms more; an unchanged text shows the
        // dots no longer animate.
        String dots = advice.getText().toString();
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dots, advice.getText().toString());
    }

    /** Rows past the screen have no view to slide out: stopping more apps than fit still opens the result. */
    @Test
    public void stopWithMoreAppsThanFitOpensTheResult() throws Exception {
        // Eight apps with 8 down to 1 minutes give eight rows, more than the list shows at once.
        BatteryDevice.apps("a.a0 a.a1 a.a2 a.a3 a.a4 a.a5 a.a6 a.a7".split(" "), new int[]{8, 7, 6, 5, 4, 3, 2, 1});
        CleanListManager.cleanedApps.clear();
        PrefsHelper.setLong("last_battery_save", 0L);
        BatterySaveActivity save = Robolectric.buildActivity(BatterySaveActivity.class).setup().get();
        ListView list = save.findViewById(R.id.battery_list);
        BatteryDevice.runUntil(() -> list.getAdapter().getCount() == 8);
        // Some rows have no child view, which is the case this test covers.
        assertTrue(list.getChildCount() < 8);
        save.findViewById(R.id.stop_btn).performClick();
        BatteryDevice.runUntil(() -> shadowOf(save).peekNextStartedActivity() != null);
        // The result still opens after all eight are stopped.
        assertEquals(BatterySaveResultActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }
}
