/*
 * Checks the server-config round trip end to end: a local AppServer serves config.json from a
 * temporary folder, the app is pointed at it through the server_url preference, and a screen-on
 * broadcast to a created LionWorkService starts the fetch. The test reads the stored row through
 * ServerConfigDao, the server's request log, the latest dialog and the boost page's ad container,
 * both before and after the config lands. The shared await helper both waits and drains
 * main-looper messages between checks, and UpdateCheckTest reuses it.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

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
import smart.booster.antivirus.model.dao.ServerConfigDao;
import smart.booster.antivirus.service.LionWorkService;
import smart.booster.antivirus.view.dialog.RateDialog;

/**
 * Server config: the daily screen-on job asks the server for the config, stores the answer and
 * applies it; the open home screen hears of it (the rate dialog for the listed language) and the
 * next one shows no boost ad. A later config whose rate object lists no languages still applies.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void screenOnFetchesStoresAndAppliesTheConfig() throws Exception {
        // The start's own fetch went to the default address, where no server runs.
        await(() -> !ShadowLog.getLogsForTag("ServerConfigManager").isEmpty());
        // main_boost_ad 0 switches the boost ad off, and the rate object enables the rate dialog
        // for English only.
        String config = "{\"data\":{\"main_boost_ad\":0,\"google_play_rate\":{\"enable\":1,\"lang\":[\"en\"]}}}";
        Files.write(new File(folder.getRoot(), "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        AppServer server = new AppServer(folder.getRoot());
        try {
            // Set before any home screen is built, so every fetch from here on goes to the local
            // server.
            PrefsHelper.setString("server_url", server.getUrl());
            MainActivity before = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Before any config is stored, the boost page holds a native express ad and no rate
            // dialog is up.
            assertTrue(boostAd(before).getChildAt(0) instanceof NativeExpressAdView);
            assertNull(ShadowDialog.getLatestDialog());

            Robolectric.buildService(LionWorkService.class).create();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            // Both conditions are needed: the single row shows the answer was stored, and the
            // dialog shows it was applied to the open home screen.
            await(() -> ServerConfigDao.getConfiguration().size() == 1 && ShadowDialog.getLatestDialog() != null);
            // The server logs each request with its endpoint name first, so the config request is
            // the entry starting with "config ".
            String request = server.getRequests().stream().filter(r -> r.startsWith("config ")).findFirst().get();
            assertTrue(request.contains("\"type\":\"update_controller\""));
            assertEquals(config, ServerConfigDao.getConfiguration().get(0).dataJson);
            assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);

            MainActivity after = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, boostAd(after).getChildCount());

            String noLanguages = "{\"data\":{\"main_boost_ad\":1,\"google_play_rate\":{\"enable\":1}}}";
            Files.write(new File(folder.getRoot(), "config.json").toPath(), noLanguages.getBytes(StandardCharsets.UTF_8));
            // Zeroing the last update time lets the second screen-on fetch again instead of
            // counting the earlier fetch as already done.
            PrefsHelper.setLong("config_update_last_time", 0L);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            await(() -> noLanguages.equals(ServerConfigDao.getConfiguration().get(0).dataJson));
            // main_boost_ad 1 in the new answer turns the ad back on, which shows that a rate
            // object without lang does not stop the rest from applying.
            assertTrue(ServerConfigManager.getInstance().isMainBoostAdEnable());
        } finally {
            server.stop();
        }
    }

    /** The boost page's ad container. */
    private static ViewGroup boostAd(MainActivity activity) {
        // Climbs from the wave view to its page, the direct child of the ViewPager, so the
        // layout_admob lookup searches only inside the boost page.
        View page = activity.findViewById(R.id.view_wave);
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        return page.findViewById(R.id.layout_admob);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about 10 s, idling the main looper each round
        // so posted work runs; the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
