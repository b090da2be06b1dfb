package smart.booster.antivirus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import smart.booster.antivirus.activity.SecurityScanActivity;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;

/** What the security job tests share: apps on the device, the scan sound, time and screenshots. */
final class SecurityTestSupport {
    /** The EICAR anti-virus test string, joined here so that no file holds it whole. */
    static final byte[] EICAR = ("X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-" + "TEST-FILE!$H+H*").getBytes();
    /** Bytes whose MD5 the engine's shipped signature list holds. */
    static final byte[] LISTED = "smart.booster.antivirus signature list sample\n".getBytes();

    private SecurityTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a user app whose APK file holds the given bytes, then sends the system's broadcast. */
    static void installApp(String pkg, String label, byte[] apk, String... permissions) throws Exception {
        File file = new File("target/device/apks/" + pkg + ".apk");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        PackageInfo info = Device.packageInfo(pkg, label);
        info.requestedPermissions = permissions;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getAbsolutePath();
        shadowOf(app().getPackageManager()).installPackage(info);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
    }

    static void removeApp(String pkg) {
        shadowOf(app().getPackageManager()).deletePackage(pkg);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
    }

    /** MediaPlayer.create finds the scan sound only when the run knows its media. */
    static void registerScanSound() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.virusscan),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Lets pool threads work and main-looper time pass in small steps until done (at most 90 s of looper time). */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 900 && !ok; i++) {
            Thread.sleep(5);
            idleFor(100);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    static void idleFor(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The next activity the given one (or the application) started, or null. */
    static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(app()).getNextStartedActivity();
    }

    /** "package virusName" of each row of a result list, in order. */
    static List<String> problems(Activity activity, int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            SecurityProblemInfo problem = (SecurityProblemInfo) adapter.getItem(i);
            rows.add(problem.packageName + " " + problem.virusName);
        }
        return rows;
    }

    /** Runs a scan screen of the given type until it opens its next screen, and returns that intent. */
    static Intent scanUntilNextScreen(int scanType) throws Exception {
        SecurityScanActivity scan = Robolectric.buildActivity(SecurityScanActivity.class, new Intent().putExtra("scan_type", scanType)).setup().get();
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = nextStarted(scan)) != null);
        return next[0];
    }

    static void screenshot(Activity activity, String name) throws Exception {
        AppStartTest.screenshot(activity, new File("target/screens/" + name + ".png"));
    }
}
