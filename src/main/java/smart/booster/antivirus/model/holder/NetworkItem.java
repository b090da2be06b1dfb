/*
 * Bundles a connection type label, a title, a numeric network type and an Android NetworkInfo for
 * one network. The fields are package-private and set only by the constructor. Code outside the
 * package reads them through getters, and there are no setters.
 */
package smart.booster.antivirus.model.holder;

import android.net.NetworkInfo;

public class NetworkItem {
    String networkConnectType;
    int networkType;
    String title;
    NetworkInfo info;

    public NetworkItem(String networkConnectType, String title, int networkType, NetworkInfo info) {
        this.networkConnectType = networkConnectType;
        this.title = title;
        this.networkType = networkType;
        this.info = info;
    }

    public String getNetworkConnectType() {
        return networkConnectType;
    }

    public NetworkInfo getInfo() {
        return info;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getTitle() {
        return title;
    }
}
