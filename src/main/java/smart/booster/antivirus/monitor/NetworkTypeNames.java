/*
 * Maps ConnectivityManager network type constants to display names, which NetworkUtils looks up to
 * label a connection.
 */
package smart.booster.antivirus.monitor;

import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Display names of the ConnectivityManager network types.
 */
public class NetworkTypeNames {

    /**
     * Filled once, when the class loads, by an instance initializer of an anonymous HashMap
     * subclass; a type not put here has no entry, so get returns null.
     */
    public static final Map<Integer, String> typeNames = new HashMap<Integer, String>() {
        {
            put(ConnectivityManager.TYPE_MOBILE, "Mobile");
            put(ConnectivityManager.TYPE_WIFI, "Wi-Fi");
            put(ConnectivityManager.TYPE_WIMAX, "WiMAX");
            put(ConnectivityManager.TYPE_BLUETOOTH, "Bluetooth");
            put(ConnectivityManager.TYPE_ETHERNET, "Ethernet");
            put(ConnectivityManager.TYPE_VPN, "VPN");
        }
    };
}
