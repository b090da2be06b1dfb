/*
 * Drives the app's retention-report retries by hand instead of waiting real minutes. Each failed
 * send is counted from the "RemoteLog" lines that ShadowLog captured. takeScheduled reads the
 * app's static scheduler by reflection, pulls the pending retry out of its executor queue and
 * hands it back, so the test decides when that retry runs. PrefsHelper is the state shared with
 * the app: the test writes the server URL and referrer, then polls the stored day values. A test
 * server is started only after two failures, so both retry delays are seen before the first
 * success.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static smart.booster.antivirus.ServerConfigTest.await;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.AppServer;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.thread.TaskExecutorGroup;

/**
 * Retention and activity reports: with the server down the start's retention report retries after
 * 5 and then 10 minutes; once the server answers "0" the day is stored, and the home screen's
 * activity report carries the referrer, which the answer clears.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportsRetryWhileTheServerIsDownAndStoreTheDayOnceAnswered() throws Exception {
        // Nothing here sends the first report; this waits for the one made when the app starts.
        await(() -> failures() == 1);
        // The window 240000 to 300000 ms accepts the five-minute retry even after up to a minute
        // has passed since it was queued.
        RunnableScheduledFuture<?> retry = takeScheduled(300000);
        // takeScheduled has already taken the retry off the queue, so running it here replaces the
        // five-minute wait and the executor never runs it too.
        retry.run();
        await(() -> failures() == 2);
        // The failure at step two doubles the wait, so the next retry sits near 600000 ms, outside
        // the first window.
        retry = takeScheduled(600000);

        AppServer server = new AppServer(folder.getRoot());
        try {
            // The URL must be stored before the retry runs, because the retry is the next call
            // that contacts a server.
            PrefsHelper.setString("server_url", server.getUrl());
            retry.run();
            await(() -> PrefsHelper.getInt("retention_day", 0) == DateUtil.getTodayDayInYear());
            assertTrue(server.getRequests().get(0).startsWith("retention {"));

            PrefsHelper.setString("referrer", "utm_source=test");
            Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> PrefsHelper.getInt("activity_day", 0) == DateUtil.getTodayDayInYear());
            // Exactly two requests are expected, the retention report and then the activity
            // report.
            assertEquals(2, server.getRequests().size());
            assertTrue(server.getRequests().get(1).contains("\"referrer\":\"utm_source=test\""));
            // A null default that comes back as "" shows the referrer was overwritten with an
            // empty string, not removed.
            assertEquals("", PrefsHelper.getString("referrer", null));
        } finally {
            // Stopping in finally releases the server even when an assertion fails.
            server.stop();
        }
    }

    private static long failures() {
        // Each failed send is expected to log this exact message once, so the count equals the
        // number of attempts made.
        return ShadowLog.getLogsForTag("RemoteLog").stream().filter(log -> log.msg.equals("sendRetentionRequest:false")).count();
    }

    /** Takes the one task that the scheduler holds due in (delay - 1 min, delay] ms. */
    private static RunnableScheduledFuture<?> takeScheduled(long delay) throws Exception {
        // scheduler is a static field, so field.get(null) reads it without an instance;
        // scheduledExecutor is then read from that object.
        Field field = TaskScheduler.class.getDeclaredField("scheduler");
        field.setAccessible(true);
        Object scheduler = field.get(null);
        field = TaskExecutorGroup.class.getDeclaredField("scheduledExecutor");
        field.setAccessible(true);
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) field.get(scheduler);
        List<RunnableScheduledFuture<?>> due = new ArrayList<>();
        for (Runnable task : executor.getQueue()) {
            long left = ((RunnableScheduledFuture<?>) task).getDelay(TimeUnit.MILLISECONDS);
            // With delay 300000, delays from 240001 through 300000 match; a task due in 600000
            // does not.
            if (left > delay - 60000 && left <= delay) {
                due.add((RunnableScheduledFuture<?>) task);
            }
        }
        // Anything other than exactly one match, such as none or a duplicate retry, fails the test
        // here.
        assertEquals(1, due.size());
        // Removing it keeps the executor from running it on its own later.
        executor.remove(due.get(0));
        return due.get(0);
    }
}
