/*
 * Drives MainActivity through BatteryDevice's faked network. The card's name text is checked first
 * for a Wi-Fi connection, then for a mobile one with LTE. After a swipe up, two traffic samples
 * for three apps set the speed texts. The activity is then stopped, and the toolbar service's
 * foreground notification is polled for the same speeds.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.NetworkStatusJobTest.text;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.service.ForegroundToolBarService;

/**
 * The boost page's network card follows the connection (Wi-Fi name, then the mobile network's
 * generation) and, once swiped up, the speed of all apps; the toolbar notification shows the
 * device's total speed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkCardJobTest {
    @Test
    public void networkCardAndToolbarShowNameAndSpeed() throws Exception {
        BatteryDevice.apps(NetworkStatusJobTest.APPS, new int[]{10, 30, 20});
        BatteryDevice.startNetworkMonitor();
        ForegroundToolBarService toolbar = Robolectric.buildService(ForegroundToolBarService.class).create().get();

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        shadowOf(Looper.getMainLooper()).idle();
        BatteryDevice.network(ConnectivityManager.TYPE_WIFI, "HomeNet");
        assertEquals("HomeNet", text(main, R.id.tv_network_name));
        // The network type is set before the mobile connection is reported, so the card reads LTE
        // and is expected to show 4G.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        BatteryDevice.network(ConnectivityManager.TYPE_MOBILE, "");
        assertEquals("4G", text(main, R.id.tv_network_name));

        BatteryDevice.swipeUp(main.findViewById(R.id.tv_network_name));
        // Cumulative bytes per app. Received bytes rise by 614400, 1536000 and 30720, which is
        // 2181120 in all, or 2130 KB. Sent bytes rise by 30720, 3072 and 61440, which is 95232, or
        // 93 KB. The expected 710 and 31 are a third of each.
        BatteryDevice.traffic(NetworkStatusJobTest.APPS, new long[]{1000000, 2000000, 500000}, new long[]{100000, 50000, 80000});
        BatteryDevice.traffic(NetworkStatusJobTest.APPS, new long[]{1614400, 3536000, 530720}, new long[]{130720, 53072, 141440});
        BatteryDevice.runUntil(() -> text(main, R.id.down_network_speed_txt).contains("710"));
        assertEquals(" 710 KB/s  31 KB/s", text(main, R.id.down_network_speed_txt) + " " + text(main, R.id.up_network_speed_txt));
        AppStartTest.screenshot(main, new File("target/screens/network_card.png"));

        // The notification is polled only after the home page is stopped, and the poll repeats
        // until the content view shows the down speed.
        home.pause().stop();
        String[] shown = new String[2];
        BatteryDevice.runUntil(() -> {
            Notification bar = shadowOf(toolbar).getLastForegroundNotification();
            if (bar != null) {
                // The content view is RemoteViews, so applying it inflates a real view whose texts
                // can be read; while no notification exists, shown stays unchanged and the poll
                // goes on.
                View view = bar.contentView.apply(RuntimeEnvironment.getApplication(), null);
                shown[0] = text(view, R.id.tv_toolbar_down_speed);
                shown[1] = text(view, R.id.tv_toolbar_up_speed);
            }
            return "710KB/s".equals(shown[0]);
        });
        assertEquals("710KB/s 31KB/s", shown[0] + " " + shown[1]);
    }
}
