package smart.booster.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The phone around the battery and network tests: installed apps running in the process table
 * (stubs/bin/ps), their foreground time in the usage stats, and the battery's readings.
 */
class BatteryDevice {

    /** Installs and runs the apps, each in front for the given minutes of the last hour. */
    static void apps(String[] packages, int[] minutes) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder table = new StringBuilder();
        long now = System.currentTimeMillis();
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            info.applicationInfo.nonLocalizedLabel = packages[i].substring(packages[i].lastIndexOf('.') + 1);
            shadowOf(app.getPackageManager()).installPackage(info);
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            icon.eraseColor(0xFF2080E0 + i * 0x300000);
            shadowOf(app.getPackageManager()).setApplicationIcon(packages[i], new BitmapDrawable(app.getResources(), icon));
            table.append("u0_a").append(10 + i).append(' ').append(2000 + i).append(" 5 ").append(packages[i]).append('\n');
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packages[i])
                            .setFirstTimeStamp(now - 50 * 60000L).setLastTimeStamp(now - 60000L)
                            .setTotalTimeInForeground(minutes[i] * 60000L).build());
        }
        File file = new File("target/device/processes");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), table.toString().getBytes());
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

    /** Runs the main looper in 50 ms steps (pool threads run in real time) until done, at most 10 s. */
    static void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
