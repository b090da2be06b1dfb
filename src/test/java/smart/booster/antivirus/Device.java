package smart.booster.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Debug;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The device around the app in the process tests: the process table that stubs/bin/ps and top
 * print, the installed apps, each process's memory and the stopped packages (ActivityManager).
 */
class Device {
    static final File TABLE = new File("target/device/processes");
    static final Map<Integer, Integer> pssKb = new HashMap<>();
    static final List<String> stopped = new ArrayList<>();

    /** Rows "USER PID CPU% NAME KB"; the last column gives the process's memory (ps and top's RSS too). */
    static void processes(String... rows) throws Exception {
        for (String row : rows) {
            String[] column = row.split(" ");
            pssKb.put(Integer.valueOf(column[1]), Integer.valueOf(column[4]));
        }
        table(String.join("\n", rows) + "\n");
    }

    /** Writes the table that stubs/bin/ps and top print, rows "USER PID CPU% NAME [RSS_KB]". */
    static void table(String rows) throws Exception {
        TABLE.getParentFile().mkdirs();
        Files.write(TABLE.toPath(), rows.getBytes());
        TABLE.deleteOnExit(); // the next test class starts with no processes
    }

    /** An app's package with its label, as the tests install it. */
    static PackageInfo packageInfo(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** Installs Game, Chat and Vine (a whitelisted app); this app is whitelisted too. */
    static void installApps() {
        install("com.example.game", "Game", Color.RED);
        install("com.example.chat", "Chat", Color.BLUE);
        install("co.vine.android", "Vine", Color.GREEN);
    }

    static void install(String pkg, String label, int color) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo(pkg, label));
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
    }

    /** Runs the main looper in 50 ms steps (the pool threads run in real time) until done, at most 20 s. */
    static void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void screenshot(Activity activity, String name) throws Exception {
        AppStartTest.screenshot(activity, new File("target/screens/" + name + ".png"));
    }

    /** Memory per process and stopped packages, as the device's ActivityManager gives and takes them. */
    @Implements(ActivityManager.class)
    public static class Manager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pssKb.containsKey(pids[i]) ? pssKb.get(pids[i]) : 0;
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            synchronized (stopped) {
                stopped.add(packageName);
            }
        }
    }
}
