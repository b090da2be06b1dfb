package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.RandomAccessFile;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.booster.antivirus.activity.JunkCleanActivity;
import smart.booster.antivirus.manager.NotificationScheduler;
import smart.booster.antivirus.model.holder.TimestampHolder;
import smart.booster.antivirus.monitor.FormatUtils;

/**
 * Junk that the pre-scan (started when the screen turns on) finds is announced once a day, and
 * the notification opens the junk clean.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkPreScanNotificationTest {

    @Test
    public void preScanJunkIsAnnouncedOnceADay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (RandomAccessFile cache = new RandomAccessFile(new File(app.getCacheDir(), "thumbs.tmp"), "rw")) {
            cache.setLength(3 << 20);
        }
        NotificationScheduler.getInstance(); // LionWorkService creates it at start
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Notification junk = Notifications.await(8192);
        assertEquals(FormatUtils.formatFileSize(app, 3 << 20, true) + " of junk found | Clean junk files to free up storage | Clean",
                Notifications.texts(junk));
        Notifications.opens(junk, JunkCleanActivity.class);
        Notifications.cancelAll();

        EventBus.getDefault().post(new TimestampHolder(3 << 20)); // the next pre-scan today
        Notifications.assertNonePosted();
    }
}
