/*
 * Runs the junk clean from the home junk page to the result page. Fixed storage files and a
 * process table give known sizes in each of the five sections. Two rows are unselected before the
 * clean, and the deleted files, the stopped app and the preference times then show that only the
 * selection was cleaned. Later steps use the same engine singleton: a back press during a new scan
 * must leave its total at zero, and a recent full clean must skip straight to the result page.
 * Expected sizes are built with the same formatter as the screen texts, so the checks compare
 * strings.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbage.api.JunkScanManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import smart.booster.antivirus.activity.JunkCleanActivity;
import smart.booster.antivirus.activity.JunkCleanResultActivity;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.FormatUtils;

/**
 * The junk clean job: the junk page's button opens the clean screen, which scans the storage and
 * the running apps into five sections; the clean removes what stays selected and stops the
 * selected apps, then the result page shows the size cleaned.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JunkCleanJobTest {

    @Test
    public void junkPageButtonScansAndCleansTheSelection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File("target/device/processes").delete();
        // Extra "jump_target" 0 opens the home on its junk page, whose clean button is clicked
        // below.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("jump_target", 0)).setup().get();
        // The start's pre-scan finds nothing; when its data has aged the clean screen scans anew.
        waitFor(() -> JunkScanManager.getInstance(app).hasValidCache());
        // The files are written only after the start's pre-scan has cached its empty result. The
        // clock is then moved 11 minutes so that cache counts as aged and the clean screen scans
        // again.
        File[] files = fill(app);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));

        main.findViewById(R.id.tv_junk_clean_button).performClick();
        // Lets the click's activity start be recorded before the next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The button reads "Stop" while the scan runs and "Clean X" once the scan has ended.
        waitFor(() -> !((TextView) junk.findViewById(R.id.btn_action)).getText().toString().equals(app.getString(R.string.stop)));

        // Section order is cache, APK, residual, ad and memory, matching the scan's sections 1 to
        // 5.
        int[] lists = {R.id.lv_cache_junk, R.id.lv_apk_junk, R.id.lv_residual_junk, R.id.lv_ad_junk, R.id.lv_memory_junk};
        for (int i = 1; i < lists.length; i++) {
            junk.findViewById(lists[i]).findViewById(R.id.layout_list_view_header).performClick();
        }
        long kb = 1024, mb = 1024 * kb;
        assertEquals(Arrays.asList("Game One " + size(app, 10 * kb), "Game Two " + size(app, 20 * kb)), rows(junk, lists[0]));
        assertEquals(Arrays.asList("old.apk " + size(app, 30 * kb)), rows(junk, lists[1]));
        // com.gone.app is not installed, so both of its folders land in the residual section: 40
        // KB plus 8 KB is 48 KB.
        assertEquals(Arrays.asList("com.gone.app " + size(app, 48 * kb)), rows(junk, lists[2]));
        assertEquals(Arrays.asList("a.tmp " + size(app, 5 * kb), "b.log " + size(app, 6 * kb)), rows(junk, lists[3]));
        assertEquals(Arrays.asList("Game One " + size(app, 146 * mb), "com.example.game " + size(app, 63 * mb),
                "com.example.TextPad " + size(app, 30 * mb)), rows(junk, lists[4]));
        // Section totals are the sums of their rows: cache 10 + 20 = 30 KB, temp and log 5 + 6 =
        // 11 KB, and apps 146 + 63 + 30 = 239 MB.
        long[] sections = {30 * kb, 30 * kb, 48 * kb, 11 * kb, (146 + 63 + 30) * mb};
        for (int i = 0; i < lists.length; i++) {
            assertEquals(size(app, sections[i]), ((TextView) junk.findViewById(lists[i]).findViewById(R.id.tv_junk_size)).getText().toString());
        }

        // Unselect the log file and the second running app.
        row(junk, lists[3], 1).findViewById(R.id.cb_junk_item_selector).performClick();
        row(junk, lists[4], 1).findViewById(R.id.cb_junk_item_selector).performClick();
        screenshot(junk, "junk_scan.png");
        // Everything except b.log (6 KB) and com.example.game (63 MB): 30 + 30 + 48 + 5 KB plus
        // 146 + 30 MB.
        long selected = (30 + 30 + 48 + 5) * kb + (146 + 30) * mb;
        TextView button = junk.findViewById(R.id.btn_action);
        assertEquals(String.format(app.getString(R.string.junk_to_clean), size(app, selected)), button.getText().toString());
        button.performClick();
        // The clean runs off the main thread, so the wait continues until the screen finishes
        // itself, and only then is the zeroed total read.
        waitFor(() -> junk.isFinishing());
        assertEquals("0", ((TextView) junk.findViewById(R.id.tv_junk_total_size)).getText().toString());
        screenshot(junk, "junk_clean.png");

        for (int i = 0; i < files.length; i++) {
            // The file name is the failure message. Every file must be gone except the last one,
            // b.log, which was unselected.
            assertEquals(files[i].getName(), i == files.length - 1, files[i].exists());
        }
        assertTrue(files[0].getParentFile().exists());
        // Robolectric records the last package passed to the activity manager's background kill,
        // which here is the last selected app.
        assertEquals("com.example.TextPad", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        // A clean that leaves rows unselected sets only the half-clean time. The full-clean time
        // stays 0.
        assertEquals(0, PrefsHelper.getLong("last_junk_clean", 0));
        assertTrue(PrefsHelper.getLong("last_half_junk_clean", 0) > 0);

        Intent result = shadowOf(junk).getNextStartedActivity();
        // The result intent carries the cleaned byte count, which equals the selected total
        // computed above.
        assertEquals(selected, result.getLongExtra("intent_data", 0));
        Activity resultPage = Robolectric.buildActivity(JunkCleanResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.cleaned) + ": " + size(app, selected),
                ((TextView) resultPage.findViewById(R.id.tv_clean_result_status)).getText().toString());
        screenshot(resultPage, "junk_result.png");

        // Back during a new scan stops it: what is left stays unfound.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        JunkCleanActivity scanning;
        synchronized (JunkScanManager.getInstance(app)) { // the scan adds nothing before the back key
            scanning = Robolectric.buildActivity(JunkCleanActivity.class).create().get();
            scanning.onBackPressed();
        }
        // The back press finishes the screen at once. The sleep and idle then let the stopped
        // scan's threads and callbacks settle before the total is read.
        assertTrue(scanning.isFinishing());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, JunkScanManager.getInstance(app).getTotalJunkSize());

        // After a full clean within two hours the page goes straight to the result.
        PrefsHelper.setLong("last_junk_clean", System.currentTimeMillis());
        // The full-clean time is set to now, so creating the screen is enough for it to start the
        // result page.
        JunkCleanActivity again = Robolectric.buildActivity(JunkCleanActivity.class).create().get();
        assertEquals(JunkCleanResultActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Cache files of two installed apps, an APK file, the folders of an uninstalled package, a
     * temp and a log file; three running apps of 146, 63 and 30 MB. Returns the files, the one to keep last.
     */
    static File[] fill(Application app) throws Exception {
        // The two installed packages give their cache folders the labels "Game One" and "Game Two"
        // in the cache section.
        for (String[] pkg : new String[][]{{"com.example.one", "Game One"}, {"com.example.two", "Game Two"}}) {
            shadowOf(app.getPackageManager()).installPackage(Device.packageInfo(pkg[0], pkg[1]));
        }
        File root = Environment.getExternalStorageDirectory();
        File[] files = {
                write(new File(root, "Android/data/com.example.one/cache/img.bin"), 10 * 1024),
                write(new File(root, "Android/data/com.example.two/cache/web/page.bin"), 20 * 1024),
                write(new File(root, "Download/old.apk"), 30 * 1024),
                write(new File(root, "Android/data/com.gone.app/files/save.dat"), 40 * 1024),
                write(new File(root, "Android/obb/com.gone.app/main.obb"), 8 * 1024),
                write(new File(root, "Documents/a.tmp"), 5 * 1024),
                write(new File(root, "Documents/b.log"), 6 * 1024)};
        // The last column is in KB: 149504, 64512 and 30720 are 146, 63 and 30 times 1024, the MB
        // sizes expected for the three apps. The init row does not appear in the expected memory
        // rows, and com.example.game:remote is listed as com.example.game.
        Device.table("root 1 0 init 900\nu0_a12 1234 15 com.example.one 149504\nu0_a40 2345 3 com.example.game:remote 64512\n"
                + "u0_a41 2400 2 com.example.TextPad 30720\n");
        return files;
    }

    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    static String size(Context context, long bytes) {
        // Expected texts use the formatter the app exposes, so the checks follow its units and
        // rounding instead of fixed text.
        return FormatUtils.formatFileSize(context, bytes, true, "0B");
    }

    private static View row(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        // Adapter position 0 is skipped because the section's rows start at position 1, so row 0
        // is the first item. rows() reads count − 1 items to match.
        return listView.getAdapter().getView(position + 1, null, listView);
    }

    /** "title size" of each row of a section. */
    private static List<String> rows(Activity activity, int list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) activity.findViewById(list)).getAdapter().getCount() - 1; i++) {
            View row = row(activity, list, i);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_junk_size)).getText());
        }
        return rows;
    }

    /** Lets the main looper and the worker threads run until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 20 ms of real sleep plus 20 ms of looper time, about 10 s. The
        // last call fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }

    static void screenshot(Activity activity, String name) throws Exception {
        AppStartTest.screenshot(activity, new File("target/screens/" + name));
    }
}
