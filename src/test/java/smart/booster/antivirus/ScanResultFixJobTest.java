/*
 * Installs three apps, two of which carry test signatures, and follows the scan results until
 * uninstalls empty the list. scanUntilNextScreen and nextStarted from SecurityTestSupport hand
 * each screen's start intent to the next Robolectric activity. storedProblems reads the unhandled
 * problems from SecurityProblemDao sorted by package, so the checks do not depend on database
 * order. Each uninstall is simulated by removeApp followed by a pause and resume of the list.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static smart.booster.antivirus.SecurityTestSupport.*;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.activity.SecurityResultAdActivity;
import smart.booster.antivirus.activity.SecurityScanResultActivity;
import smart.booster.antivirus.model.dao.SecurityProblemDao;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;

/**
 * Results and fix: leaving the result list saves the open problems, the security page counts them
 * and opens the list directly; "fix" opens the system uninstall screen app by app, and each
 * package removal takes the app off the list and out of the database until none is left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanResultFixJobTest {

    @Test
    public void savedProblemsAreCountedAndFixedByUninstalling() throws Exception {
        registerScanSound();
        installApp("com.example.eicar", "Eicar Game", EICAR);
        installApp("com.example.listed", "Listed Tool", LISTED);
        installApp("com.example.clean", "Clean Notes", "clean".getBytes());
        ActivityController<SecurityScanResultActivity> firstList = Robolectric.buildActivity(SecurityScanResultActivity.class, scanUntilNextScreen(4)).setup();
        // Back, followed by the full pause-stop-destroy, is what saves the open problems, as the
        // next assertion checks.
        firstList.get().onBackPressed();
        firstList.pause().stop().destroy();
        assertEquals(Arrays.asList("com.example.eicar", "com.example.listed"), storedProblems());

        // Home is started with jump_target 2; the checks that follow read the security page's
        // status and button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("jump_target", 2)).setup().get();
        idleFor(100);
        // The status string is the un_deal_danger_tips format filled with 2, one for each saved
        // problem.
        assertEquals(String.format(app().getString(R.string.un_deal_danger_tips), 2), ((TextView) main.findViewById(R.id.tv_security_status)).getText().toString());
        screenshot(main, "security_page_problems");
        main.findViewById(R.id.layout_security_scan).performClick();
        idleFor(300);
        ActivityController<SecurityScanResultActivity> list = Robolectric.buildActivity(SecurityScanResultActivity.class, nextStarted(main)).setup();
        SecurityScanResultActivity result = list.get();
        // The list is rebuilt from the saved problems, with each row giving the package and the
        // signature name found in it.
        assertEquals(Arrays.asList("com.example.eicar EICAR-Test-File", "com.example.listed Test-Signature-Sample"), problems(result, R.id.lv_virus));

        result.findViewById(R.id.tv_one_tap_fix).performClick();
        // The uninstall screens come in list order, eicar first, then listed.
        for (String pkg : new String[]{"com.example.eicar", "com.example.listed"}) {
            Intent uninstall = nextStarted(result);
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            assertEquals("package:" + pkg, uninstall.getDataString());
            removeApp(pkg);
            // Pause and resume bring the list back to the foreground, as after the system
            // uninstall screen. This is where it notices the removed package and moves on to the
            // next one.
            list.pause().resume();
        }
        // With no problems left, the list starts SecurityResultAdActivity and finishes itself.
        assertEquals(Collections.emptyList(), problems(result, R.id.lv_virus));
        assertEquals(SecurityResultAdActivity.class.getName(), nextStarted(result).getComponent().getClassName());
        assertTrue(result.isFinishing());
        // The database rows go away in the background, so this polls until no unhandled problem is
        // left.
        runUntil(() -> storedProblems().isEmpty());
    }

    private static List<String> storedProblems() {
        List<String> packages = new ArrayList<>();
        for (SecurityProblemInfo problem : SecurityProblemDao.getUnHandleProblem()) {
            packages.add(problem.packageName);
        }
        // Sorting makes the comparison with the expected list independent of the order the DAO
        // returns.
        Collections.sort(packages);
        return packages;
    }
}
