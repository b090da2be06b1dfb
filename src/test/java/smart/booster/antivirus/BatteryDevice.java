package smart.booster.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWifiInfo;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.manager.SampleManager;
import smart.booster.antivirus.model.holder.EntryList;
import smart.booster.antivirus.model.holder.ItemHolder;
import smart.booster.antivirus.model.pojo.TrafficSample;
import smart.booster.antivirus.model.pojo.TrafficSnapshot;
import smart.booster.antivirus.service.LionWorkService;

/**
 * The phone around the battery and network tests: installed apps running in the process table
 * (stubs/bin/ps), their foreground time in the usage stats, the battery's readings, the network
 * and the traffic counters' samples, and the user's swipe up on the boost page.
 */
class BatteryDevice {

    /** Installs and runs the apps, each in front for the given minutes of the last hour. */
    static void apps(String[] packages, int[] minutes) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder table = new StringBuilder();
        long now = System.currentTimeMillis();
        for (int i = 0; i < packages.length; i++) {
            String label = packages[i].substring(packages[i].lastIndexOf('.') + 1);
            shadowOf(app.getPackageManager()).installPackage(Device.packageInfo(packages[i], label));
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            icon.eraseColor(0xFF2080E0 + i * 0x300000);
            shadowOf(app.getPackageManager()).setApplicationIcon(packages[i], new BitmapDrawable(app.getResources(), icon));
            table.append("u0_a").append(10 + i).append(' ').append(2000 + i).append(" 5 ").append(packages[i]).append('\n');
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packages[i])
                            .setFirstTimeStamp(now - 50 * 60000L).setLastTimeStamp(now - 60000L)
                            .setTotalTimeInForeground(minutes[i] * 60000L).build());
        }
        Device.table(table.toString());
    }

    /** Battery at level % of a capacityMah battery, drawing currentMa at 4 V, unplugged. */
    static void battery(int level, int capacityMah, int currentMa) {
        Context app = RuntimeEnvironment.getApplication();
        BatteryManager manager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, capacityMah * level * 10);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -currentMa * 1000);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }

    /** Connected to a network of the given type (a Wi-Fi one named ssid): the sticky broadcast and the active network. */
    static void network(int type, String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the work service as the app does and waits for its network monitor's first sample;
     * then stops the sampler, whose place the test's samples take (this machine has no
     * /proc/uid_stat for it to read).
     */
    static void startNetworkMonitor() throws Exception {
        EventBus.getDefault().register(new SpeedLists());
        Robolectric.buildService(LionWorkService.class).create();
        runUntil(() -> SpeedLists.count > 0);
        SampleManager.instance().stop();
    }

    /** Counts the speed lists that the network monitor posts. */
    public static class SpeedLists {
        static volatile int count;

        public void onEvent(EntryList list) {
            count++;
        }
    }

    /**
     * One reading of the byte counters, as the sampler posts it every 3 s: received and sent
     * bytes so far per package.
     */
    static void traffic(String[] packages, long[] rx, long[] tx) {
        TrafficSnapshot stats = new TrafficSnapshot();
        stats.setDuration(3000);
        long totalRx = 0;
        long totalTx = 0;
        for (int i = 0; i < packages.length; i++) {
            stats.add(new TrafficSample(packages[i], rx[i], tx[i]));
            totalRx += rx[i];
            totalTx += tx[i];
        }
        stats.setTotalBytes(totalRx, totalTx);
        EventBus.getDefault().post(new ItemHolder(stats));
    }

    /** The finger moves up on the page that holds the view, so the page's cards scroll into view. */
    static void swipeUp(View inPage) {
        View scroll = inPage;
        while (!(scroll instanceof ScrollView)) {
            scroll = (View) scroll.getParent();
        }
        long t = SystemClock.uptimeMillis();
        int[] ys = {700, 600, 400, 200, 200};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            scroll.onTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 240, ys[i], 0));
        }
    }

    /** Runs the main looper in 50 ms steps (pool threads run in real time) until done, at most 10 s. */
    static void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
