package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.SecurityTestSupport.*;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.activity.SecurityResultAdActivity;
import smart.booster.antivirus.activity.SecurityScanActivity;
import smart.booster.antivirus.activity.SecurityScanResultActivity;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * The security scan job: the security page's buttons open the scan screen with their scan type;
 * a virus scan over clean apps plays its looping sound (with its mute switch, gone with the sound
 * on a back key during the result animation), writes its times and ends on the nothing-found page
 * with its feature cards; a scan of one new infected app ends on the result list; a screen closed
 * by the system releases its sound.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityScanJobTest {

    @Test
    public void pageButtonsStartScansAndACleanScanEndsOnTheAdPage() throws Exception {
        // Frames follow the clock, so the result animation takes its time.
        ShadowChoreographer.setPaused(true);
        registerScanSound();
        installApp("com.example.notes", "Notes", "clean notes app".getBytes());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("jump_target", 2)).setup().get();
        idleFor(100);
        int[][] buttons = {{R.id.layout_security_scan, 0}, {R.id.layout_network_scan, 1}, {R.id.layout_virus_scan, 4},
                {R.id.layout_spite_scan, 32}};
        Intent virusScan = null;
        for (int[] button : buttons) {
            main.findViewById(button[0]).performClick();
            idleFor(300);
            Intent next = nextStarted(main);
            assertEquals(SecurityScanActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(button[1], next.getIntExtra("scan_type", 0));
            virusScan = button[1] == 4 ? next : virusScan;
        }

        SecurityScanActivity scan = Robolectric.buildActivity(SecurityScanActivity.class, virusScan).setup().get();
        MediaPlayer sound = scan.scanSound;
        assertTrue(sound.isPlaying() && sound.isLooping());
        scan.findViewById(R.id.audio_icon).performClick();
        assertFalse(sound.isPlaying());
        assertFalse(PrefsHelper.getBoolean("audio_virus", true));
        scan.findViewById(R.id.audio_icon).performClick();
        assertTrue(sound.isPlaying());

        ListView rows = scan.findViewById(R.id.lv_scan_process);
        runUntil(() -> rows.getAdapter().getCount() == 1);
        screenshot(scan, "security_scan_virus");
        runUntil(() -> PrefsHelper.getLong("last_security_scan", 0) > 0);
        // Back during the result animation stops the sound, and its switch goes with it.
        scan.onBackPressed();
        assertFalse(scan.isFinishing());
        assertEquals(View.GONE, scan.findViewById(R.id.layout_audio).getVisibility());
        assertTrue(PrefsHelper.getLong("last_virus_scan", 0) > 0);
        assertEquals(0, PrefsHelper.getLong("last_wifi_scan", 0));
        Intent[] result = new Intent[1];
        runUntil(() -> (result[0] = nextStarted(scan)) != null);
        assertEquals(SecurityResultAdActivity.class.getName(), result[0].getComponent().getClassName());
        assertTrue(scan.isFinishing());

        SecurityResultAdActivity ad = Robolectric.buildActivity(SecurityResultAdActivity.class, result[0]).setup().get();
        idleFor(3000);
        assertTrue(((ViewGroup) ad.findViewById(R.id.view_feature_fill_view)).getChildCount() > 0);
        screenshot(ad, "security_result_nothing_found");

        // A new app, as the new-app notification scans it: problems found open the result list.
        installApp("com.example.eicar", "Eicar Game", EICAR);
        Intent single = new Intent().putExtra("scan_type", 16).putExtra("package_name", "com.example.eicar");
        SecurityScanActivity singleScan = Robolectric.buildActivity(SecurityScanActivity.class, single).setup().get();
        runUntil(() -> (result[0] = nextStarted(singleScan)) != null);
        assertEquals(SecurityScanResultActivity.class.getName(), result[0].getComponent().getClassName());
        SecurityScanResultActivity list = Robolectric.buildActivity(SecurityScanResultActivity.class, result[0]).setup().get();
        assertEquals(Collections.singletonList("com.example.eicar EICAR-Test-File"), problems(list, R.id.lv_virus));

        // Closed without the back key (the system destroys it), the screen still releases its sound.
        ActivityController<SecurityScanActivity> closed = Robolectric.buildActivity(SecurityScanActivity.class, virusScan).setup();
        MediaPlayer closedSound = closed.get().scanSound;
        closed.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(closedSound).getState());
    }
}
