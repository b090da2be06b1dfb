/*
 * Checks that the pre-scan started with the app reaches both the daily junk notification and the
 * home junk page. fill() supplies known junk, the background service is created so the
 * notification scheduler exists, and the test waits until that scheduler listens on the event bus.
 * The notification, the home button text and the engine's total are then compared to the same byte
 * count. A second pre-scan on the same day, after the notification, stored size and engine cache
 * are cleared, must not post the notification again.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.JunkCleanJobTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.garbage.api.JunkScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.activity.JunkCleanActivity;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.manager.JunkPreScanner;
import smart.booster.antivirus.model.holder.TimestampHolder;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.service.LionWorkService;

/**
 * The junk pre-scan job: at the app's start the engine's preload scans; its total reaches the
 * home junk page ("Clean <size>+") and the daily junk notification, which comes once a day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JunkPreScanJobTest {

    @Test
    public void startPreScanFeedsHomePageAndOneNotificationADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JunkCleanJobTest.fill(app);
        // The block counts are 8 × 2^20 total and 3 × 2^20 free and available. At Robolectric's
        // 4096-byte blocks that gives the 32 GB and 12 GB stated.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 3 << 20, 3 << 20); // 32 GB, 12 GB free
        // The background service that the start launched makes the notification scheduler.
        Robolectric.buildService(LionWorkService.class).create();
        // Polls for up to 250 × 20 ms = 5 s until something subscribes to TimestampHolder events,
        // so the scheduler is listening before the notification wait starts.
        for (int i = 0; i < 250 && !EventBus.getDefault().hasSubscriberForEvent(TimestampHolder.class); i++) {
            Thread.sleep(20);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(8192) != null);
        long total = JunkScanManager.getInstance(app).getTotalJunkSize();
        // 119 KB of files (30 + 30 + 48 + 11) plus 239 MB of running apps, in bytes: (119 + 239 ×
        // 1024) × 1024.
        assertEquals((119 + (146 + 63 + 30) * 1024) * 1024L, total);
        Notification notification = shadowOf(notifications).getNotification(8192);
        // Tapping the notification opens the clean screen.
        assertEquals(JunkCleanActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("jump_target", 0)).setup();
        // The button text ends with "+" once the pre-scan size has reached it. The full text is
        // the pre_clean_desc format filled with the formatted total and "+".
        waitFor(() -> ((TextView) main.get().findViewById(R.id.tv_junk_clean_button)).getText().toString().endsWith("+"));
        assertEquals(String.format(app.getString(R.string.pre_clean_desc), FormatUtils.formatFileSize(app, total, true) + "+"),
                ((TextView) main.get().findViewById(R.id.tv_junk_clean_button)).getText().toString());
        JunkCleanJobTest.screenshot(main.get(), "junk_home.png");

        // Another pre-scan the same day (the daily job's) sends no second notification.
        main.pause();
        notifications.cancelAll();
        // The stored size, the engine cache and the posted notifications are all cleared, so the
        // new pre-scan must find the total again and any new notification would show up.
        JunkPreScanner.getInstance().setPreScanDataSize(0);
        JunkScanManager.getInstance(app).clearJunkCacheInfo();
        JunkPreScanner.getInstance().tryPreScanJunk();
        waitFor(() -> JunkPreScanner.getInstance().getLastPreScanJunkSize() == total);
        // Gives a notification posted after the pre-scan time to appear before the check that none
        // came.
        Thread.sleep(500);
        assertNull(shadowOf(notifications).getNotification(8192));
    }
}
