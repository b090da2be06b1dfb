/*
 * Runs checks on the current Wi-Fi connection through WifiManager and OkHttp. The DHCP DNS server
 * is compared against fixed address ranges, the access point's scan entry gives its encryption
 * type, and a short-timeout client fetches a configurable list of HTTPS sites to see whether TLS
 * fails. The static helpers turn dotted IPv4 strings into big-endian ints for the DNS check and
 * normalise SSID text.
 */
package smart.booster.antivirus.monitor;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import smart.booster.antivirus.R;
import smart.booster.antivirus.manager.PrefsHelper;

public class WifiHelper {
    private Context context;
    private WifiManager wifiManager;
    private WifiInfo connectionInfo;

    /**
     * connectionInfo is read once here, so getBSSID reports the connection as it was at
     * construction, while getSSID and getEncryptionType ask WifiManager again.
     */
    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectionInfo = wifiManager.getConnectionInfo();
        this.context = context;
    }

    public String getBSSID() {
        // Returns the literal "NULL" when no connection info was available.
        return connectionInfo == null ? "NULL" : connectionInfo.getBSSID();
    }

    public String getSSID() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    public static byte[] ipToBytes(String ip) {
        byte[] bytes = new byte[4];
        try {
            String[] vals = ip.split("\\.");
            bytes[0] = (byte) (Integer.parseInt(vals[0]) & 0xFF);
            bytes[1] = (byte) (Integer.parseInt(vals[1]) & 0xFF);
            bytes[2] = (byte) (Integer.parseInt(vals[2]) & 0xFF);
            bytes[3] = (byte) (Integer.parseInt(vals[3]) & 0xFF);
            return bytes;
        } catch (Exception e) {
            throw new IllegalArgumentException(ip + " is invalid IP");
        }
    }

    /**
     * Packs four bytes big-endian with bytes[0] highest; each shifted value is masked so a
     * negative byte's sign extension cannot spill into the other bytes. Example: {10, 0, 0, 1}
     * gives 0x0A000001 = 167772161.
     */
    public static int bytesToInt(byte[] bytes) {
        int v = 0;
        v = (v & 0xFFFFFF00) | (bytes[3] & 0xFF);
        v = (v & 0xFFFF00FF) | ((bytes[2] << 8) & 0xFF00);
        v = (v & 0xFF00FFFF) | ((bytes[1] << 16) & 0xFF0000);
        v = (v & 0x00FFFFFF) | ((bytes[0] << 24) & 0xFF000000);

        return v;
    }

    public boolean checkArp() {
        SystemClock.sleep(500);

        return false;
    }


    public boolean checkDns() {
        DhcpInfo info = wifiManager.getDhcpInfo();

        if (info != null) {
            // dns1 holds the first octet in its lowest byte; the ranges below are built with it highest.
            int dns1 = Integer.reverseBytes(info.dns1);
            String[][] pairs = {{"85.255.112.0", "85.255.127.255"}, {"67.210.0.0", "67.210.15.255"},
                    {"93.188.160.0", "93.188.167.255"}, {"77.67.83.0", "77.67.83.255"},
                    {"213.109.64.0", "213.109.79.255"}, {"64.28.176.0", "64.28.191.255"}};
            for (int i = 0; i < pairs.length; ++i) {
                int min = bytesToInt(ipToBytes(pairs[i][0]));
                int max = bytesToInt(ipToBytes(pairs[i][1]));
                // Both bounds go through the same conversion as dns1, so the comparison is on
                // big-endian ints; a server strictly between a range's bounds gives false,
                // anything else, including no DHCP info, gives true.
                if (min < dns1 && dns1 < max) {
                    return false;
                }
            }
            return true;
        }

        return true;
    }

    /**
     * Looks for the connected BSSID in the scan results, up to 10 rounds 500 ms apart (about 5 s),
     * and maps its capabilities to 3 for WPA2, 2 for WPA, 1 for WEP and 0 for none of these. It
     * returns -1 when there is no connection info, getScanResults throws or returns null, or the
     * BSSID never appears.
     */
    public int getEncryptionType() {
        WifiInfo currentWifi = wifiManager.getConnectionInfo();
        if (currentWifi != null) {
            String bssid = currentWifi.getBSSID();
            int maxRetry = 10;

            for (int i = 0; i < maxRetry; ++i) {
                String capabilities = null;
                List<ScanResult> scans = null;
                try {
                    scans = wifiManager.getScanResults();
                } catch (Exception e1) {
                    return -1;
                }
                if (scans == null) {
                    break;
                }
                for (int k = 0; k < scans.size(); ++k) {
                    ScanResult result = scans.get(k);
                    if (result.BSSID.equals(bssid)) {
                        capabilities = result.capabilities;
                        break;
                    }
                }
                if (capabilities != null) {
                    // WPA2 is tested before WPA because "WPA2" also contains "WPA"; a string such
                    // as "[WPA-PSK][WPA2-PSK]" therefore gives 3.
                    if (capabilities.contains("WPA2")) {
                        return 3;
                    } else if (capabilities.contains("WPA")) {
                        return 2;
                    } else if (capabilities.contains("WEP")) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
                SystemClock.sleep(500);
            }
        }

        return -1;
    }


    /**
     * Fetches each site in order with a 2 s connect and 3 s read and write timeout. A response
     * taking over 3000 ms ends the check with false, an SSLException ends it with true, and any
     * other exception moves on to the next site, except on the last site, where the result is
     * whether that exception was an SSLException. If every site answers in time the result is
     * false. Example with two sites: the first times out, the second fails its TLS handshake, so
     * the result is true.
     */
    public boolean checkHttpsHook() {
        // The sites come from the setting "ssl_check_sites" (space-separated), by default the string resource.
        String[] sites = PrefsHelper.getString("ssl_check_sites", context.getString(R.string.ssl_check_sites)).split(" ");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(3, TimeUnit.SECONDS);
        builder.connectTimeout(2, TimeUnit.SECONDS);
        builder.writeTimeout(3, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        for (int i = 0; i < sites.length; ++i) {
            String url = sites[i];
            Request request = new Request.Builder().url(url).build();
            long startMs = System.currentTimeMillis();

            try {
                Response response = client.newCall(request).execute();
                // Closing the body releases the connection before the elapsed time is measured.
                response.body().close();

                long timeUse = System.currentTimeMillis() - startMs;
                if (timeUse > 3000) {
                    return false;
                }
            } catch (Exception exception) {
                if (i == sites.length - 1) {
                    return exception instanceof SSLException;
                } else if (exception instanceof SSLException) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Removes every double quote, since Android reports SSIDs wrapped in quotes, then maps null,
     * empty, "<unknown ssid>", "0x" and "0x16" to the empty string; e.g. Home in quotes becomes
     * Home.
     */
    public static String convertValidString(String target) {
        if (TextUtils.isEmpty(target)) {
            target = "";
        } else {
            target = target.replace("\"", "");
            if (target.equals("<unknown ssid>") || target.equals("0x") || target.equals("0x16")) {
                target = "";
            }
        }

        return target;
    }
}
