/*
 * Reads the device's active connection and turns network types into display labels. isConnected
 * and isConnectedWifi both go through activeNetwork, which asks ConnectivityManager for the active
 * NetworkInfo on every call. getNetWorkTypeName sends non-mobile types to NetworkTypeNames, and
 * for mobile asks TelephonyManager for the radio technology and groups it into a generation.
 */
package smart.booster.antivirus.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * The ConnectivityManager type (TYPE_WIFI is 1), or -1 without a network.
     */
    public static int getNetWorkType(NetworkInfo info) {
        return info == null ? -1 : info.getType();
    }

    /**
     * The name shown for a connected network: the generation ("2G" to "5G") for mobile data,
     * otherwise the type's name.
     */
    public static String getNetWorkTypeName(Context context, int type) {
        // Non-mobile types are looked up directly; a type missing from the map, such as the -1
        // that getNetWorkType gives without a network, returns an empty string rather than null.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            String name = NetworkTypeNames.typeNames.get(type);
            return name != null ? name : "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The generation comes from TelephonyManager's current network type, not from the type
        // argument.
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, cellular service carried over Wi-Fi, is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                // Any unlisted technology, including NETWORK_TYPE_UNKNOWN, falls back to the plain
                // mobile name.
                return NetworkTypeNames.typeNames.get(ConnectivityManager.TYPE_MOBILE);
        }
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // gives false instead of throwing.
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected default network of another type, such as mobile or VPN, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
