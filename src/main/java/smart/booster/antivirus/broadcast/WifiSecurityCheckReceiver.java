package smart.booster.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import smart.booster.antivirus.manager.AppInfoManager;
import smart.booster.antivirus.manager.NotificationHelper;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.monitor.NetworkUtils;

/**
 * Logs the BSSID when a Wi-Fi connection is established, and offers a security check of a Wi-Fi
 * network that was not checked before.
 */
public class WifiSecurityCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only CONNECTIVITY_ACTION is handled. Any other action ends after the system services
        // have been fetched.
        String action = intent.getAction();

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This type comes from the currently active network. The extra read below describes the
        // network this broadcast is about, and logging needs both checks to pass.
        int netWorkType = NetworkUtils.getNetWorkType(cm.getActiveNetworkInfo());
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            // Logging requires both the CONNECTED detailed state and isConnected().
            if (netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED
                    && (netInfo.isConnected())) {

                if (netWorkType == ConnectivityManager.TYPE_WIFI) {
                    // Connection WIFI
                    Logger.d("wifi",
                            "bssid: " + wifiManager.getConnectionInfo().getBSSID());
                    // A network that no Wi-Fi scan has checked yet gets the check notification.
                    if (!AppInfoManager.getInstance().isCheckedWifi(wifiManager.getConnectionInfo().getBSSID())) {
                        NotificationHelper.getInstance().sendWifiSecurityCheckNotification(wifiManager.getConnectionInfo().getSSID());
                    }
                }
            }

        }
    }
}
