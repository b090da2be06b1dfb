/*
 * Serves update.json from a temporary folder through a local AppServer, points the app at it, and
 * uses a screen-on broadcast to a created LionWorkService to start the update check. The test
 * waits with ServerConfigTest.await for notification 256, then follows its content intent to
 * MainActivity and the UpdateDialog it shows. Last, it sends the update action for a Google Play
 * target by hand and checks the store URL that gets opened.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.ServerConfigTest.await;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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

import server.AppServer;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.service.LionWorkService;
import smart.booster.antivirus.view.dialog.UpdateDialog;

/**
 * Update check: on screen on, LionWorkService asks the server for the update info; a newer version
 * raises the update notification, whose tap opens the update dialog (a download) or the store page
 * (a Google Play update).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newerVersionRaisesTheNotificationWhoseTapOpensTheUpdate() throws Exception {
        AppServer server = new AppServer(folder.getRoot());
        try {
            String download = server.getUrl() + "app.apk";
            // version_code 2 with google_play false describes a direct download, so the dialog's
            // button should open this download URL.
            Files.write(new File(folder.getRoot(), "update.json").toPath(), ("{\"version_code\":2,\"url\":\"" + download
                    + "\",\"google_play\":false}").getBytes(StandardCharsets.UTF_8));
            PrefsHelper.setString("server_url", server.getUrl());
            Application app = RuntimeEnvironment.getApplication();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

            Robolectric.buildService(LionWorkService.class).create();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            await(() -> shadowOf(notifications).getNotification(256) != null);
            // The server logs the update request as an entry equal to "update ", which is what
            // contains matches here.
            assertTrue(server.getRequests().contains("update "));

            Notification notification = shadowOf(notifications).getNotification(256);
            // Sending the pending intent replays the user's tap; idling then delivers the started
            // activity to the application's shadow.
            notification.contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            // Building MainActivity with the notification's intent is what raises the UpdateDialog
            // read next.
            Robolectric.buildActivity(MainActivity.class, open).setup();
            UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.update_check).performClick();
            // The started intent's data is the download URL written into update.json.
            assertEquals(download, shadowOf(app).getNextStartedActivity().getDataString());

            // Sent directly with isGooglePlay true, the update action opens the given market URL
            // as the data of the next started activity.
            app.sendBroadcast(new Intent("smart.booster.antivirus.action.update").putExtra("isGooglePlay", true)
                    .putExtra("updateUrl", "market://details?id=" + app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }
}
