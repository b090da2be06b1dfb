/*
 * Sends at most one retention report and one activity report per day-of-year, each with its own
 * task, in-flight flag and failure counter. A report starts only when the stored day differs from
 * today's day number and no send of that kind is running. On failure the same task restarts after
 * a delay that grows by five minutes per failure. The in-flight flag stays set until a success
 * clears it, so retries go on while later calls return early.
 */
package smart.booster.antivirus.util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import smart.booster.antivirus.scan.ActivityReportTask;
import smart.booster.antivirus.scan.BaseTask;
import smart.booster.antivirus.scan.RetentionReportTask;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.DateUtil;

public class RetentionReporter {
    private static AtomicBoolean retentionSending = new AtomicBoolean(false);
    private static AtomicBoolean activitySending = new AtomicBoolean(false);
    private static AtomicInteger retentionFailures = new AtomicInteger(0);
    private static AtomicInteger activityFailures = new AtomicInteger(0);
    private static BaseTask retentionTask;
    private static BaseTask activityTask;

    public static void reportRetention() {
        int lastRetentionDay = PrefsHelper.getInt("retention_day", 0);

        // Runs once, on the first call ever: a nonzero retention_day means a report day was
        // already stored, which switches quick charging on. Either way the flag stops this
        // judgment from being repeated.
        if(!PrefsHelper.getBoolean("judged_charging_enable", false)) {
            if (lastRetentionDay != 0) {
                //已经是用户，不是新用户，开启充电加速
                PrefsHelper.setBoolean("quick_charging_enable", true);
            }
            //标记已计算了充电加速
            PrefsHelper.setBoolean("judged_charging_enable", true);
        }

        if (lastRetentionDay != DateUtil.getTodayDayInYear()) {
            sendRetentionRequest();
        }
    }

    public static void reportActivity() {
        int lastActivityDay = PrefsHelper.getInt("activity_day", 0);
        if (lastActivityDay != DateUtil.getTodayDayInYear()) {
            sendActivityRequest();
        }
    }

    private static void sendRetentionRequest() {
        if (retentionSending.get()) {
            return;
        } else {
            retentionSending.set(true);
            retentionTask = new RetentionReportTask().setCallback(new RetentionReportTask.Callback() {
                @Override
                public void postFinish(boolean success) {
                    Logger.d("RemoteLog", "sendRetentionRequest:" + success);
                    if (success) {
                        retentionSending.set(false);
                        retentionFailures.set(0);
                        retentionTask = null;
                    } else {
                        retentionFailures.getAndIncrement();
                        // Linear backoff with no cap: the first failure waits 300,000 ms (5 min),
                        // the second 10 min, the third 15 min.
                        retentionTask.startDelay(retentionFailures.get() * 300000L);
                    }
                }
            });
            // After a success the counter is back at 0, so the next day's report starts without
            // delay.
            retentionTask.startDelay(retentionFailures.get() * 300000L);
        }
    }

    /**
     * Mirrors sendRetentionRequest with separate state, so neither report blocks the other.
     */
    private static void sendActivityRequest() {
        if (activitySending.get()) {
            return;
        } else {
            activitySending.set(true);
            activityTask = new ActivityReportTask().setCallback(new ActivityReportTask.Callback() {
                @Override
                public void postFinish(boolean success) {
                    Logger.d("RemoteLog", "sendActivityRequest:" + success);
                    if (success) {
                        activitySending.set(false);
                        activityFailures.set(0);
                        activityTask = null;
                    } else {
                        activityFailures.getAndIncrement();
                        activityTask.startDelay(activityFailures.get() * 300000L);
                    }
                }
            });
            activityTask.startDelay(activityFailures.get() * 300000L);
        }
    }
}
