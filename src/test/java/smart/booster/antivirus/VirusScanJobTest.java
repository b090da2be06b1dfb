/*
 * Installs fake apps and runs the virus and malware scans with no active network, so only the
 * local results can mark an app. Each scan's result Intent is opened in
 * SecurityScanResultActivity, and the problems listed under R.id.lv_virus and R.id.lv_malware are
 * compared with the expected apps. engineScoringRules builds the scanning engine directly from the
 * app context, collects package info for each installed file, and reads the score of every verdict
 * from cacheCheck. The apps are installed first because the scans and populatePkgInfo read the
 * installed files.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.SecurityTestSupport.*;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import smart.booster.antivirus.activity.SecurityScanResultActivity;

/**
 * The virus and malware scans over the installed apps, offline: the engine stand-in's local
 * results alone name exactly the infected apps, each scan its own kind; plus the engine's scoring
 * rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirusScanJobTest {
    private static final String SMS = "android.permission.SEND_SMS";
    private static final String BOOT = "android.permission.RECEIVE_BOOT_COMPLETED";

    @Test
    public void offlineScansListExactlyTheInfectedApps() throws Exception {
        registerScanSound();
        // A null active network makes the scan run offline, which the local_scan_tips toast then
        // shows.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // 70000 zero bytes come before the EICAR bytes, so a match found only near the start of
        // the file would miss it.
        installApp("com.example.eicar", "Eicar Game", apk(70000, EICAR));
        installApp("com.example.listed", "Listed Tool", LISTED);
        installApp("com.example.clean", "Clean Notes", apk(1000, "clean".getBytes()));
        // This app needs both SEND_SMS and RECEIVE_BOOT_COMPLETED to count as hidden; the app at
        // 160 has SEND_SMS alone and scores 0.
        installApp("com.example.hiddensms", "Hidden Sms", apk(10, "sms".getBytes()), SMS, BOOT);

        // The argument picks the scan kind: 4 gives the virus result checked here, and 32 below
        // gives the malware result.
        Intent next = scanUntilNextScreen(4);
        assertEquals(app().getString(R.string.local_scan_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(SecurityScanResultActivity.class.getName(), next.getComponent().getClassName());
        SecurityScanResultActivity result = Robolectric.buildActivity(SecurityScanResultActivity.class, next).setup().get();
        // The clean app and the hidden SMS sender are absent, so the virus scan lists only the two
        // infected files, in install order.
        assertEquals(Arrays.asList("com.example.eicar EICAR-Test-File", "com.example.listed Test-Signature-Sample"),
                problems(result, R.id.lv_virus));
        // The hidden SMS sender is installed but is not reported by the virus scan.
        assertEquals(Collections.emptyList(), problems(result, R.id.lv_malware));
        screenshot(result, "security_scan_result");

        // The malware scan keeps only the suspected apps.
        SecurityScanResultActivity malware = Robolectric.buildActivity(SecurityScanResultActivity.class, scanUntilNextScreen(32)).setup().get();
        assertEquals(Collections.emptyList(), problems(malware, R.id.lv_virus));
        assertEquals(Collections.singletonList("com.example.hiddensms Suspicious.HiddenSms"), problems(malware, R.id.lv_malware));
        screenshot(malware, "security_scan_result_malware");
    }

    /** EICAR anywhere in the file (also across read chunks) 10, a listed digest its listed score,
     * an unreadable file -1 (left to the cloud, which is not reachable), a hidden SMS sender 7, else 0. */
    @Test
    public void engineScoringRules() throws Exception {
        // The padding is 65516 bytes, so content longer than 20 bytes runs across offset 65536 (64
        // KiB).
        installApp("com.example.eicar", "Eicar Game", apk(64 * 1024 - 20, EICAR));
        installApp("com.example.listed", "Listed Tool", LISTED);
        installApp("com.example.hiddensms", "Hidden Sms", apk(10, "sms".getBytes()), SMS, BOOT);
        installApp("com.example.sms", "Sms Only", apk(10, "sms only".getBytes()), SMS);
        installApp("com.example.clean", "Clean Notes", apk(1000, "clean".getBytes()));
        com.c.a.a.a_2 engine = new com.c.a.a.a_2.a_3().setContext(app()).build();
        List<com.c.a.b.f> infos = new ArrayList<>();
        for (String pkg : new String[]{"com.example.eicar", "com.example.listed", "com.example.hiddensms", "com.example.sms", "com.example.clean"}) {
            // The path is built from the package name; the extra entry below names a file that is
            // never installed, which gives the unreadable case.
            infos.add(engine.populatePkgInfo(pkg, "target/device/apks/" + pkg + ".apk"));
        }
        infos.add(engine.populatePkgInfo("com.example.gone", "target/device/apks/missing.apk"));
        List<String> scores = new ArrayList<>();
        // The verdicts come back in the order given, which the expected list at 172 relies on.
        for (com.c.a.b.b_2 verdict : engine.cacheCheck(infos).getList()) {
            scores.add(verdict.getPackageName() + " " + verdict.getScore());
        }
        assertEquals(Arrays.asList("com.example.eicar 10", "com.example.listed 10", "com.example.hiddensms 7",
                "com.example.sms 0", "com.example.clean 0", "com.example.gone -1"), scores);
        // subList(5, 6) holds only the -1 entry, the one left for the cloud, and without a
        // reachable server the call reports failure.
        assertFalse(engine.cloudScan(infos.subList(5, 6)).isSuccess());
    }

    /** An APK-like file: padding, then the given bytes. */
    private static byte[] apk(int padding, byte[] content) throws Exception {
        // new byte[padding] is all zeros, so apk(10, "sms".getBytes()) gives 13 bytes: ten zeros
        // followed by "sms".
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[padding]);
        out.write(content);
        return out.toByteArray();
    }
}
