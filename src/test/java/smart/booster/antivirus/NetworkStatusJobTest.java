/*
 * Drives one scenario through three screens: the home screen's network card, the status list built
 * from two traffic samples, and one app's detail page fed by a third sample. BatteryDevice fakes
 * the installed apps, the connected network and the per-app byte counters. runUntil polls until
 * background sampling shows up on screen. Each screen's start intent is captured and handed to the
 * next Robolectric activity. The two preferences written before the monitor starts name the
 * package of the last network-hog alert.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.AppDetailActivity;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.activity.NetworkStatusActivity;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * Network status from the boost page's card: the network's name, the download and upload speed
 * of all apps and of each app over the 3 s between two samples, fastest first; the app of the
 * last network-hog alert has the red button, and a row opens the app's network details.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkStatusJobTest {
    static final String[] APPS = {"com.example.game", "com.example.video", "com.example.chat"};
    @Test
    public void boostCardOpensPerAppSpeedsFastestFirst() throws Exception {
        BatteryDevice.apps(APPS, new int[]{10, 30, 20});
        // The alert is recorded for com.example.video at the current time, and that package's row
        // is the one later expected to have the red button.
        PrefsHelper.setString("network_high_use_package_name", "com.example.video");
        PrefsHelper.setLong("last_high_network_use_time", System.currentTimeMillis());
        BatteryDevice.startNetworkMonitor();

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Runs the home screen's posted start-up work before the network changes, so the name
        // check below shows the card reacting to the change.
        shadowOf(Looper.getMainLooper()).idle();
        BatteryDevice.network(ConnectivityManager.TYPE_WIFI, "HomeNet");
        assertEquals("HomeNet", ((TextView) main.findViewById(R.id.tv_network_name)).getText().toString());
        main.findViewById(R.id.layout_network_security).performClick();
        // The click does not start the next screen at once, so this polls for the started intent
        // before taking it.
        BatteryDevice.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        home.pause().stop();
        NetworkStatusActivity status = Robolectric.buildActivity(NetworkStatusActivity.class, next).setup().get();
        assertEquals("HomeNet", ((TextView) status.findViewById(R.id.tv_network_name)).getText().toString());

        // The first sample is a baseline. Only the difference to the next sample counts.
        BatteryDevice.traffic(APPS, new long[]{1000000, 2000000, 500000}, new long[]{100000, 50000, 80000});
        // Traced with KB = 1024 B over 3 s: game down (1614400-1000000)/3 = 204800 B/s = 200 KB/s
        // and up 30720/3 = 10 KB/s. Video down 1536000/3 = 500 KB/s and up 3072/3 = 1.0 KB/s. Chat
        // down 30720/3 = 10 KB/s and up 61440/3 = 20 KB/s. The totals are 2181120/3 = 710 KB/s
        // down and 95232/3 = 31 KB/s up.
        BatteryDevice.traffic(APPS, new long[]{1614400, 3536000, 530720}, new long[]{130720, 53072, 141440});
        ListView list = status.findViewById(R.id.block_list);
        // Waits until all three app rows exist, since they appear only after the second sample has
        // been processed.
        BatteryDevice.runUntil(() -> list.getChildCount() == 3);
        assertEquals("710 KB/s 31 KB/s", text(status, R.id.tv_network_down) + " " + text(status, R.id.tv_network_down_unit)
                + " " + text(status, R.id.tv_network_up) + " " + text(status, R.id.tv_network_up_unit));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.id_netspeed_title) + " " + text(row, R.id.id_netspeed_down_speed) + " " + text(row, R.id.id_netspeed_up_speed)
                    + " " + shadowOf(row.findViewById(R.id.tv_action).getBackground()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList("video 500KB/s 1.0KB/s " + R.drawable.btn_red_selector_round4dp,
                "game 200KB/s 10KB/s " + R.drawable.btn_green_ff00c858_selector_round4dp,
                "chat 10KB/s 20KB/s " + R.drawable.btn_green_ff00c858_selector_round4dp), rows);
        AppStartTest.screenshot(status, new File("target/screens/network_status.png"));

        // Child 1 is the game row, second after video in the fastest-first order.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(status).getNextStartedActivity();
        assertEquals(2, detail.getIntExtra("detail_type", 0));
        AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        // Against the previous sample, game moves 614400 B down and 30720 B up, which gives the
        // 200 KB/s and 10 KB/s expected on the detail page.
        BatteryDevice.traffic(APPS, new long[]{2228800, 5072000, 561440}, new long[]{161440, 56144, 202880});
        BatteryDevice.runUntil(() -> text(page, R.id.tv_speed_down).contains("KB"));
        // Both speed texts begin with a space, hence the leading space and the " /" joiner in the
        // expected string.
        assertEquals(" 200KB/s / 10KB/s", text(page, R.id.tv_speed_down) + " /" + text(page, R.id.tv_speed_up));
        AppStartTest.screenshot(page, new File("target/screens/network_app_detail.png"));
    }

    /**
     * Looks the id up in a View or an Activity. Any other argument type, or a view that is not a
     * TextView, throws ClassCastException.
     */
    static String text(Object in, int id) {
        View view = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
