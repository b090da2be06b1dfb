/*
 * Turns each connectivity broadcast into a NetworkItem posted on EventBus, mapping the detailed
 * state to one of four strings and adding the current Wi-Fi SSID as title for Wi-Fi networks.
 */
package smart.booster.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.activity.NetworkStatusActivity;
import smart.booster.antivirus.model.holder.NetworkItem;

/**
 * Turns each connectivity change into a NetworkItem for the network name labels. The connect type
 * is "connected", "connecting", "scaning" or "default"; a Wi-Fi item carries the SSID as title.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // A broadcast without the network info extra posts nothing.
        if (netInfo == null) {
            return;
        }

        String state;
        switch (netInfo.getDetailedState()) {
            case CONNECTED:
                state = "connected";
                break;
            // The three steps of joining a network are reported alike as "connecting".
            case CONNECTING:
            case AUTHENTICATING:
            case OBTAINING_IPADDR:
                state = "connecting";
                break;
            case SCANNING:
                state = "scaning";
                break;
            // Every other state, such as disconnected or failed, becomes "default".
            default:
                state = "default";
                break;
        }

        // Stays null for every type but Wi-Fi.
        String title = null;
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // The SSID comes from the Wi-Fi manager's current connection, not from netInfo, and is
            // passed through extractSSIDString before use.
            title = NetworkStatusActivity.extractSSIDString(wifiManager.getConnectionInfo().getSSID());
        }

        EventBus.getDefault().post(new NetworkItem(state, title, netInfo.getType(), netInfo));
    }
}
