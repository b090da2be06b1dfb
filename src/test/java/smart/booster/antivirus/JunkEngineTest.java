package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static smart.booster.antivirus.JunkCleanJobTest.waitFor;

import android.app.Application;
import android.os.Looper;

import com.garbage.api.JunkScanManager;
import com.garbage.api.JunkScanManagerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The junk engine's rules that the clean screen rests on: the five sections and their sizes, the
 * callbacks on the main thread in section order, and a stop or a new scan still ending the scan
 * that the screen waits for.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkEngineTest {

    @Test
    public void scanFillsFiveSectionsInOrderAndStopStillEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File("target/device/processes").delete();
        JunkScanManager manager = JunkScanManager.getInstance(app);
        waitFor(manager::hasValidCache); // the start's pre-scan, on empty storage
        JunkCleanJobTest.fill(app);

        List<String> calls = new ArrayList<>();
        manager.startScan(29, recorder(calls));
        int version = manager.getScanVersion();
        waitFor(() -> calls.contains("end " + version));
        assertEquals(Arrays.asList("start " + version, "section 1", "section 2", "section 3", "section 4", "section 5", "end " + version), calls);
        long kb = 1024;
        long apps = (146 + 63 + 30) * 1024 * kb;
        assertEquals(Arrays.asList(30 * kb, 30 * kb, 48 * kb, 11 * kb, apps), Arrays.asList(manager.getSectionJunkSize(1),
                manager.getSectionJunkSize(2), manager.getSectionJunkSize(3), manager.getSectionJunkSize(4), manager.getSectionJunkSize(5)));
        assertEquals(119 * kb + apps, manager.getTotalJunkSize());
        assertEquals(1, manager.getSectionJunkData(5).size());
        assertEquals(3, manager.getSectionJunkData(5).get(0).getContent().memoryJunkList.size());
        assertTrue(manager.hasValidCache());

        // A new scan interrupts the running one; a preload is refused meanwhile; a stop still ends it.
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        manager.startScan(29, recorder(first));
        assertFalse(manager.startPreload(29, recorder(second)));
        manager.startScan(29, recorder(second));
        manager.stopAllJob();
        waitFor(() -> second.contains("end " + (version + 2)));
        assertEquals(Collections.singletonList("interrupted " + (version + 1)), first);
        assertEquals("end " + (version + 2), second.get(second.size() - 1));
        assertEquals(version + 2, manager.getScanVersion());
        assertFalse(manager.hasValidCache());
    }

    /** Writes the scan's start, section ends, end and interruption; fails off the main thread. */
    private static JunkScanManagerListener recorder(List<String> calls) {
        return new JunkScanManagerListener() {
            private void add(String call) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                calls.add(call);
            }

            public void onScanStart(int version) {
                add("start " + version);
            }

            public void onSucScanOnePath(int version, String path) {
            }

            public void onJunkDataUpdate(int version, int section) {
            }

            public void onScanSectionEnd(int version, int section) {
                add("section " + section);
            }

            public void onScanEnd(int version) {
                add("end " + version);
            }

            public void onScanInterrupted(int version) {
                add("interrupted " + version);
            }
        };
    }
}
