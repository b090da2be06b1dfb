package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static smart.booster.antivirus.SecurityTestSupport.*;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import smart.booster.antivirus.activity.SecurityScanResultActivity;
import smart.booster.antivirus.activity.ShortcutSecurityActivity;

/**
 * The quick scan shortcut: the launcher's shortcut intent runs the virus scan while the apps'
 * icons pass by, shows the danger panel with the infected app, and goes on to the result list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickScanShortcutJobTest {

    @Test
    public void shortcutScanShowsDangerPanelAndOpensResults() throws Exception {
        installApp("com.example.eicar", "Eicar Game", EICAR);
        for (int i = 0; i < 3; i++) {
            installApp("com.example.clean" + i, "Clean " + i, ("clean " + i).getBytes());
        }
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClassName(app(), ShortcutSecurityActivity.class.getName());
        ShortcutSecurityActivity quick = Robolectric.buildActivity(ShortcutSecurityActivity.class, shortcut).setup().get();
        GridView scanned = quick.findViewById(R.id.gv_scan_apps);
        // The icons come in real time; the scan's end waits for looper time, which stands still here.
        for (int i = 0; i < 500 && scanned.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(scanned.getAdapter().getCount() >= 2);
        idleFor(600); // the newest icon's scale-in
        screenshot(quick, "security_shortcut_scanning");

        runUntil(() -> quick.findViewById(R.id.layout_result_danger).getVisibility() == View.VISIBLE);
        idleFor(2000);
        assertEquals(View.GONE, quick.findViewById(R.id.layout_scan).getVisibility());
        GridView danger = quick.findViewById(R.id.grid_danger_apps);
        assertEquals(1, danger.getAdapter().getCount());
        assertEquals("com.example.eicar", danger.getAdapter().getItem(0));
        screenshot(quick, "security_shortcut_danger");

        quick.findViewById(R.id.tv_danger_view).performClick();
        idleFor(600);
        Intent next = nextStarted(quick);
        assertEquals(SecurityScanResultActivity.class.getName(), next.getComponent().getClassName());
        SecurityScanResultActivity result = Robolectric.buildActivity(SecurityScanResultActivity.class, next).setup().get();
        assertEquals(Collections.singletonList("com.example.eicar EICAR-Test-File"), problems(result, R.id.lv_virus));
    }
}
