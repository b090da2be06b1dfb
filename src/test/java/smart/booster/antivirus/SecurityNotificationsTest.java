/*
 * Sends two kinds of broadcasts and reads the resulting notifications with the Notifications
 * helpers. The install notification is posted from another thread, so Notifications.await polls
 * for id 2048. The Wi-Fi one is posted while the main looper idles, so the count can be checked
 * right after each broadcast. cancelAll after each round keeps manager().size() a count for that
 * round alone.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import smart.booster.antivirus.activity.SecurityScanActivity;
import smart.booster.antivirus.manager.AppInfoManager;
import smart.booster.antivirus.manager.NotificationScheduler;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.dao.WifiInfoDao;

/**
 * A newly installed app and a Wi-Fi network that was never checked each get a notification that
 * opens the security scan for them; a checked network gets none, and the Wi-Fi one comes at most
 * three times a day.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityNotificationsTest {

    @Test
    public void newAppAndNewWifiOfferAScan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationScheduler.getInstance(); // LionWorkService creates it at start
        // The package manager must know the app's label, because the notification text reads
        // "Example Game was installed".
        Notifications.installApp("com.example.game", "Example Game");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        Notification notification = Notifications.await(2048);
        assertEquals("Example Game was installed | Scan the new app for viruses | Scan", Notifications.texts(notification));
        Intent scan = Notifications.opens(notification, SecurityScanActivity.class);
        // The scan intent carries scan_type 16 and the new package's name.
        assertEquals(16, scan.getIntExtra("scan_type", 0));
        assertEquals("com.example.game", scan.getStringExtra("package_name"));
        Notifications.cancelAll();

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is set in quotes as Wi-Fi reports it, and the notification shows it without
        // them as "Cafe".
        shadowOf(wifi).setSSID("\"Cafe\"");
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The network must be both the active one and inside the broadcast extra, so that a
        // connected Wi-Fi is seen on each send.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected);
        // Sends 1 to 3 each post one notification and send 4 posts none: that is the three-a-day
        // limit.
        for (int sent = 1; sent <= 4; sent++) {
            app.sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("send " + sent, sent <= 3 ? 1 : 0, Notifications.manager().size());
            if (sent == 1) {
                // The Wi-Fi notification uses id 8. Only the first round's text and target are
                // checked.
                notification = Notifications.manager().getNotification(8);
                assertEquals("Connected to Cafe | Check whether this Wi-Fi is safe | Check", Notifications.texts(notification));
                // The Wi-Fi check opens the same scan screen, but with scan_type 1.
                assertEquals(1, Notifications.opens(notification, SecurityScanActivity.class).getIntExtra("scan_type", 0));
            }
            Notifications.cancelAll();
        }

        // A new day for the counter, but the network was checked by a Wi-Fi scan: nothing.
        PrefsHelper.setLong("last_notification_wifi_check_time", 0L);
        // The network is recorded as checked by its BSSID, the key that isCheckedWifi is polled
        // with below.
        WifiInfoDao.addCheckedWifiInfo("02:00:00:00:00:01", "Cafe");
        AppInfoManager.getInstance().notifyWifiInfoChanged();
        // The refresh from notifyWifiInfoChanged completes in the background. This waits up to
        // about 5 s, in 250 steps of 20 ms, for the BSSID to count as checked.
        for (int i = 0; i < 250 && !AppInfoManager.getInstance().isCheckedWifi("02:00:00:00:00:01"); i++) {
            Thread.sleep(20);
        }
        assertTrue(AppInfoManager.getInstance().isCheckedWifi("02:00:00:00:00:01"));
        // Same broadcast as before, with the counter reset, so the absence of a notification comes
        // from the checked network and not from the daily limit.
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Notifications.manager().size());
    }
}
