package smart.booster.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Debug;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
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
 * print, the installed apps, each process's memory and the stopped packages (ActivityManager), and
 * screenshots.
 */
class Device {
    static final File TABLE = new File("target/device/processes");
    static final Map<Integer, Integer> pssKb = new HashMap<>();
    static final List<String> stopped = new ArrayList<>();

    /** Rows "USER PID CPU% NAME PSS_KB"; the last column gives the process's memory. */
    static void processes(String... rows) throws Exception {
        StringBuilder table = new StringBuilder();
        for (String row : rows) {
            String[] column = row.split(" ");
            table.append(column[0]).append(' ').append(column[1]).append(' ').append(column[2]).append(' ').append(column[3]).append('\n');
            pssKb.put(Integer.valueOf(column[1]), Integer.valueOf(column[4]));
        }
        TABLE.getParentFile().mkdirs();
        Files.write(TABLE.toPath(), table.toString().getBytes());
    }

    static void install(String pkg, String label, int color, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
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
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 854);
        Bitmap bitmap = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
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
