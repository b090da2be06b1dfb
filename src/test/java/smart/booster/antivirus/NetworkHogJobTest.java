/*
 * Feeds BatteryDevice traffic samples for three apps in which the second app's received bytes
 * jump, then waits for notification 1024. Through PrefsHelper it checks that one alert was counted
 * and that the app's package was stored. It then opens NetworkStatusActivity from the
 * notification's content intent, sends another sample, and checks the top row's name, speed and
 * red action background.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.NetworkStatusJobTest.text;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.NetworkStatusActivity;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * Network-hog alert: an app that starts taking 1 MB/s raises the network notification once;
 * it opens the network status with that app flagged.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkHogJobTest {
    @Test
    public void appTakingTheBandwidthRaisesTheNotificationOnce() throws Exception {
        String[] apps = NetworkStatusJobTest.APPS;
        BatteryDevice.apps(apps, new int[]{10, 30, 20});
        BatteryDevice.startNetworkMonitor();

        // Taken before any sample, so the wait below can require three more speed lists after
        // three samples, ensuring the third sample was handled before the prefs are read.
        int lists = BatteryDevice.SpeedLists.count;
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        BatteryDevice.traffic(apps, new long[]{1000000, 2000000, 500000}, new long[]{100000, 50000, 80000});
        // Between these samples the second app receives 3145728 more bytes, three times 1048576,
        // while the first gets 30720 and the third 10240.
        BatteryDevice.traffic(apps, new long[]{1030720, 5145728, 510240}, new long[]{110240, 50000, 80000});
        BatteryDevice.runUntil(() -> shadowOf(notifications).getNotification(1024) != null);
        // The third sample repeats the same jump, and the count staying at 1 below checks that the
        // alert is raised only once.
        BatteryDevice.traffic(apps, new long[]{1061440, 8291456, 520480}, new long[]{120480, 50000, 80000});
        BatteryDevice.runUntil(() -> BatteryDevice.SpeedLists.count == lists + 3);
        assertEquals(1, PrefsHelper.getInt("notification_network_high_count", 0));
        assertEquals("com.example.video", PrefsHelper.getString("network_high_use_package_name", ""));

        Notification alert = shadowOf(notifications).getNotification(1024);
        // The saved intent is what the notification would start, so the activity built from it
        // gets the same extras.
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        NetworkStatusActivity status = Robolectric.buildActivity(NetworkStatusActivity.class, open).setup().get();
        // This sample, taken after the page opens, supplies the speeds its list shows; the second
        // app is again 3145728 bytes above the last sample.
        BatteryDevice.traffic(apps, new long[]{1092160, 11437184, 530720}, new long[]{130720, 50000, 80000});
        ListView list = status.findViewById(R.id.block_list);
        BatteryDevice.runUntil(() -> list.getChildCount() == 3);
        View top = list.getChildAt(0);
        assertEquals("video 1.0MB/s", text(top, R.id.id_netspeed_title) + " " + text(top, R.id.id_netspeed_down_speed));
        // getCreatedFromResId gives the drawable resource the row's action background was made
        // from.
        assertEquals(R.drawable.btn_red_selector_round4dp, shadowOf(top.findViewById(R.id.tv_action).getBackground()).getCreatedFromResId());
        AppStartTest.screenshot(status, new File("target/screens/network_hog.png"));
    }
}
