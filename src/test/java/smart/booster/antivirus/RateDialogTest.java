/*
 * Starts a local AppServer serving a temporary folder and points server_url at it. It then
 * launches the home screen three times under different configs and languages. fetch writes
 * config.json into that folder, asks ServerConfigManager to refresh and waits until a refresh time
 * is stored, so each launch sees the new rate settings. The first launch keeps the default
 * language, and the server stops in the finally block even when an assertion fails.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.ServerConfigTest.await;

import android.app.Dialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.AppServer;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.manager.ServerConfigManager;
import smart.booster.antivirus.monitor.LocaleUtil;

/**
 * Rate dialog: the home screen asks for a rating only in a language that the server's rate list
 * holds, only while the rate switch is on; the rating opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void homeAsksForARatingInTheListedLanguagesWhileTheSwitchIsOn() throws Exception {
        // Waits until ServerConfigManager has logged at least once, so its run at application
        // start is over before server_url is replaced.
        await(() -> !ShadowLog.getLogsForTag("ServerConfigManager").isEmpty());
        AppServer server = new AppServer(folder.getRoot());
        try {
            PrefsHelper.setString("server_url", server.getUrl());
            fetch("{\"data\":{\"google_play_rate\":{\"enable\":1,\"lang\":[\"de\",\"fr\"]}}}");
            Robolectric.buildActivity(MainActivity.class).setup();
            // No dialog appears here, because the default language is in neither "de" nor "fr".
            assertNull(ShadowDialog.getLatestDialog());

            LocaleUtil.get().saveLanguage("de");
            Robolectric.buildActivity(MainActivity.class).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The confirm button's started intent is read next from the application, and its data
            // must be the store URI built from this package name.
            dialog.findViewById(R.id.btn_gp_guide_grade_confirm).performClick();
            assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

            // fetch waits for this value to become non-zero. Without the reset, the wait would end
            // at once on the old timestamp.
            PrefsHelper.setLong("config_update_last_time", 0L); // the 2 h since the last fetch have passed
            fetch("{\"data\":{\"google_play_rate\":{\"enable\":0,\"lang\":[\"de\"]}}}");
            Robolectric.buildActivity(MainActivity.class).setup();
            // Still the earlier dialog, so the launch with enable 0 showed no new one.
            assertEquals(dialog, ShadowDialog.getLatestDialog());
        } finally {
            server.stop();
        }
    }

    /** The server answers config; NotificationScheduler's daily job asks for it. */
    private void fetch(String config) throws Exception {
        Files.write(new File(folder.getRoot(), "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        ServerConfigManager.getInstance().tryRefreshServerConfig();
        // The refresh runs off the test thread. The stored time turning non-zero marks that the
        // config was fetched and saved.
        await(() -> PrefsHelper.getLong("config_update_last_time", 0) != 0);
    }
}
