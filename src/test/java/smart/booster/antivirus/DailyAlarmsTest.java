/*
 * Runs the daily jobs with the local clock set to 14:30 and checks what they leave. A screen-on
 * broadcast sets three alarms and a launcher badge, a second screen-on the same day changes
 * nothing, and moving the date check back a day makes DateManager set a new base time. Firing the
 * scheduled alarms then posts three notifications, each checked for its text and its target
 * activity. The zone is shifted by a custom offset and restored in finally, and the helpers poll
 * because the jobs finish on other threads.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Debug;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPackageManager;

import smart.booster.antivirus.activity.BatterySaveActivity;
import smart.booster.antivirus.activity.CpuUsageListActivity;
import smart.booster.antivirus.activity.ShortcutActivity;
import smart.booster.antivirus.manager.DateManager;
import smart.booster.antivirus.manager.NotificationScheduler;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.DateUtil;

/**
 * The daily jobs: at 14:30 the first screen-on of the day sets the boost, battery and CPU alarms
 * 1-2, 2-3 and 4-5 hours after a base in the next hour and puts the launcher badge on the undone
 * junk clean; a second screen-on the same day changes nothing, a new day sets them again. Each
 * alarm sends its notification: boost, one-tap battery saving, the app that uses the most memory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DailyAlarmsTest.ProcessMemory.class)
public class DailyAlarmsTest {
    private static final long HOUR = 3600 * 1000L;

    /** The device's memory per process: here its pid in kB, so the higher pid uses more. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Only the first pid is answered, and its pss is the pid itself, so 2345 reads as more
         * memory than 1234.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = pids[0];
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    public void dailyJobsSetAlarmsOnceADayAndAlarmsNotify() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        long day = 24 * HOUR;
        // Shifts the zone so that now falls at 14:30 local, folded into -12 h to +12 h. For
        // example, UTC 10:00 gives 4.5 h, and UTC 20:00 gives -5.5 h, since Java's % can return a
        // negative value and adding a day and a half first corrects for it.
        long offset = ((14 * HOUR + HOUR / 2 - now % day) % day + day + day / 2) % day - day / 2; // local time 14:30
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            launcherWithBadges();
            NotificationScheduler.getInstance(); // LionWorkService creates it at start
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            Map<Integer, Long> alarms = awaitAlarms(now);
            // A base in the next hour plus 1 to 2 hours gives a window from now plus 1 h to now
            // plus 3 h; the other two windows follow the same rule.
            assertTrue(alarms.get(16) >= now + HOUR && alarms.get(16) <= now + 3 * HOUR);
            assertTrue(alarms.get(32) >= now + 2 * HOUR && alarms.get(32) <= now + 4 * HOUR);
            assertTrue(alarms.get(64) >= now + 4 * HOUR && alarms.get(64) <= now + 6 * HOUR);
            // Polls up to 1500 times at 20 ms, about 30 s.
            for (int i = 0; i < 1500 && PrefsHelper.getInt("last_hot_dot_feature", 0) == 0; i++) {
                Thread.sleep(20); // the same job sets the badge after the alarms
            }
            assertEquals(1, PrefsHelper.getInt("last_hot_dot_feature", 0));
            // The badge broadcast is found by its action suffix among every intent the application
            // has sent.
            Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(sent -> sent.getAction().endsWith("BADGE_COUNT_UPDATE")).findFirst().get();
            assertEquals(1, badge.getIntExtra("badge_count", 0));

            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            Notifications.assertNonePosted();
            // awaitAlarms returns at once here because three alarms already exist, and the same
            // times prove that nothing was rescheduled.
            assertEquals(alarms, awaitAlarms(now));

            PrefsHelper.setInt("last_date_check", DateUtil.getTodayDayInYear() == 1 ? 2 : 1); // DateManager saw yesterday
            long yesterday = now - day;
            // A base time of yesterday lets the wait below see DateManager replace it with
            // today's.
            PrefsHelper.setLong("passive_base_time", yesterday);
            DateManager.getInstance();
            for (int i = 0; i < 1500 && PrefsHelper.getLong("passive_base_time", 0) == yesterday; i++) {
                Thread.sleep(20);
            }
            assertTrue(DateUtil.isToday(PrefsHelper.getLong("passive_base_time", 0)));

            // Game has pid 2345 and 15 % CPU, and video has pid 1234 and 5 %, so game leads on
            // both memory and CPU.
            Device.table("u0_a12 2345 15 com.example.game\nu0_a13 1234 5 com.example.video\n");
            Notifications.installApp("com.example.game", "Example Game");
            Notifications.installApp("com.example.video", "Example Video");
            // Each alarm's pending intent is sent directly instead of waiting for its trigger
            // time.
            for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
                alarm.operation.send();
            }
            Notification boost = Notifications.await(16);
            // The expected text is the notification's strings joined with " | ".
            assertEquals("Your phone is slowing down | 5 apps are slowing down your phone | Boost", Notifications.texts(boost));
            Notifications.opens(boost, ShortcutActivity.class);
            Notification battery = Notifications.await(32);
            assertEquals("Some apps are draining your battery. Save battery now. | Save", Notifications.texts(battery));
            Notifications.opens(battery, BatterySaveActivity.class);
            Notification cpu = Notifications.await(16384);
            assertEquals("High CPU use | Example Game is using a lot of CPU | Stop", Notifications.texts(cpu));
            Notifications.opens(cpu, CpuUsageListActivity.class);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static org.robolectric.shadows.ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** alarm_type to trigger time, once all three are set. */
    private static Map<Integer, Long> awaitAlarms(long now) throws InterruptedException {
        // Polls up to about 30 s, draining the main looper each round, until three alarms are
        // scheduled.
        for (int i = 0; i < 1500 && alarmManager().getScheduledAlarms().size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Map<Integer, Long> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("smart.booster.antivirus.action.alarm", intent.getAction());
            // Keyed by alarm_type, so two alarms of one type would collapse and fail the size
            // check below.
            alarms.put(intent.getIntExtra("alarm_type", 0), alarm.triggerAtTime);
        }
        assertEquals(3, alarms.size());
        return alarms;
    }

    /** A home screen that takes badge counts, as many launchers do. */
    private static void launcherWithBadges() {
        // Registers a home activity with MAIN, HOME and DEFAULT and a receiver for
        // BADGE_COUNT_UPDATE, so the app finds a launcher to badge.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        pm.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, homeFilter);
        ComponentName badges = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        pm.addReceiverIfNotPresent(badges);
        pm.addIntentFilterForReceiver(badges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }
}
