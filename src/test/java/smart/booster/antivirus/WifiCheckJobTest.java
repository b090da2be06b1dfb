/*
 * Fakes a Wi-Fi connection through Robolectric shadows and checks what the app's Wi-Fi checks
 * decide. The full test connects the WifiManager to an open network whose scan result shares its
 * BSSID, sets a DHCP DNS address and points the SSL check at a closed local port. It then opens
 * SecurityScanActivity and reads the rows its list adapter fills in. The other two tests call
 * WifiHelper.checkDns and checkHttpsHook directly. For these, setDns packs DNS addresses the way
 * DhcpInfo stores them, and closedPort supplies a local port with nothing listening. Every server
 * used is bound to 127.0.0.1.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.SecurityTestSupport.*;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import smart.booster.antivirus.activity.SecurityResultAdActivity;
import smart.booster.antivirus.activity.SecurityScanActivity;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.dao.WifiInfoDao;
import smart.booster.antivirus.model.pojo.CheckResult;
import smart.booster.antivirus.monitor.WifiHelper;

/**
 * The Wi-Fi checks: on an open network whose DHCP names a rogue DNS server, the Wi-Fi scan marks
 * the DNS and encryption rows unsafe, SSL and ARP safe, and stores the checked network; plus the
 * DNS range rule and the SSL rule, against servers on this machine only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiCheckJobTest {
    /**
     * The same BSSID is used in the connection info and in the scan result, so the scan can match
     * the connected network to its "[ESS]" capabilities.
     */
    private static final String BSSID = "02:00:00:00:01:00";

    @Test
    public void wifiScanMarksRogueDnsAndOpenNetworkUnsafe() throws Exception {
        registerScanSound();
        // An unreachable site does not count as intercepted, so the SSL row comes out safe.
        PrefsHelper.setString("ssl_check_sites", "https://127.0.0.1:" + closedPort() + "/");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(BSSID);
        // Android reports the SSID in quotes; the stored name checked at 267 has none.
        shadowOf(info).setSSID("\"CafeFree\"");
        shadowOf(wifi).setConnectionInfo(info);
        // "[ESS]" has no WPA or WEP flag, so the network counts as open and the encryption row is
        // unsafe; -50 dBm at 2412 MHz is a strong channel 1 signal.
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("CafeFree", BSSID, "[ESS]", -50, 2412)));
        setDns(wifi, 85, 255, 112, 5);

        SecurityScanActivity scan = Robolectric.buildActivity(SecurityScanActivity.class, new Intent().putExtra("scan_type", 1)).setup().get();
        ListAdapter rows = ((ListView) scan.findViewById(R.id.lv_scan_process)).getAdapter();
        // The adapter gains rows while the checks run, so the rows are read only after four exist
        // and the fourth holds resultCode 3.
        runUntil(() -> rows.getCount() == 4 && ((CheckResult) rows.getItem(3)).resultCode == 3);
        screenshot(scan, "security_scan_wifi");
        List<String> unsafe = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            CheckResult row = (CheckResult) rows.getItem(i);
            if (row.hasProblem()) {
                unsafe.add(row.checkType + ": " + row.resultName);
            }
        }
        // Unsafe rows keep adapter order, so DNS comes before encryption, and the SSL and ARP rows
        // are absent.
        assertEquals("[ACTION_DNS_SAFE: DNS may be hijacked, ACTION_WIFI_ENCRYPT: " + app().getString(R.string.check_wifi_encrypt_danger) + "]",
                unsafe.toString());

        // The checked network is saved apart from the rows, so this waits for the save instead of
        // reading once.
        runUntil(() -> WifiInfoDao.getCheckedWifiList().size() == 1);
        assertEquals(BSSID, WifiInfoDao.getCheckedWifiList().get(0).bssid);
        assertEquals("CafeFree", WifiInfoDao.getCheckedWifiList().get(0).ssid);
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the Intent it finds for the assertion that
        // follows.
        runUntil(() -> (next[0] = nextStarted(scan)) != null);
        assertEquals(SecurityResultAdActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(PrefsHelper.getLong("last_wifi_scan", 0) > 0);
        // The Wi-Fi scan sets only its own timestamp; the virus scan time stays at the 0 default.
        assertEquals(0, PrefsHelper.getLong("last_virus_scan", 0));
    }

    /** The six rogue ranges hold dns1 (first octet in the low byte); their bounds and other addresses are safe. */
    @Test
    public void dnsRangeRule() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Each address is one sample inside one of the six rogue ranges.
        int[][] rogue = {{85, 255, 112, 5}, {67, 210, 15, 254}, {93, 188, 163, 1}, {77, 67, 83, 9}, {213, 109, 70, 70}, {64, 28, 190, 2}};
        for (int[] ip : rogue) {
            setDns(wifi, ip[0], ip[1], ip[2], ip[3]);
            assertFalse(new WifiHelper(app()).checkDns());
        }
        int[][] safe = {{192, 168, 1, 1}, {8, 8, 8, 8}, {85, 255, 112, 0}, {85, 255, 127, 255}, {85, 255, 128, 1}, {5, 112, 255, 85}};
        for (int[] ip : safe) {
            setDns(wifi, ip[0], ip[1], ip[2], ip[3]);
            assertTrue(new WifiHelper(app()).checkDns());
        }
    }

    /** A site that answers TLS with plain HTTP counts as intercepted; a site that cannot be reached does not. */
    @Test
    public void sslRuleOnThisMachine() throws Exception {
        // A plain HTTP server that answers at once, as a proxy that breaks TLS would.
        ServerSocket plain = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Each accepted connection gets a plain HTTP 200 in place of a TLS handshake. Once plain
        // is closed, accept throws, the exception is ignored and the loop ends.
        Thread server = new Thread(() -> {
            while (!plain.isClosed()) {
                // Try-with-resources closes each socket after the write, so the client reads the
                // HTTP bytes and then end of stream.
                try (Socket socket = plain.accept()) {
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (Exception e) {
                    // closed
                }
            }
        });
        server.start();
        try {
            // Sites are separated by spaces. The unreachable first site is passed over, and the
            // plain server alone makes the result true.
            PrefsHelper.setString("ssl_check_sites", "https://127.0.0.1:" + closedPort() + "/ https://127.0.0.1:" + plain.getLocalPort() + "/");
            assertTrue(new WifiHelper(app()).checkHttpsHook());
            PrefsHelper.setString("ssl_check_sites", "https://127.0.0.1:" + closedPort() + "/");
            // With only an unreachable site, nothing counts as intercepted.
            assertFalse(new WifiHelper(app()).checkHttpsHook());
        } finally {
            // Closing the socket makes the pending accept throw, so the thread leaves its loop and
            // join returns.
            plain.close();
            server.join();
        }
    }

    private static void setDns(WifiManager wifi, int a, int b, int c, int d) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.dns1 = a | b << 8 | c << 16 | d << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private static int closedPort() throws Exception {
        // Port 0 takes a free port, and try-with-resources closes the socket before the number is
        // used, so nothing listens there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
