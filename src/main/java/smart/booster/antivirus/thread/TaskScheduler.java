package smart.booster.antivirus.thread;

import android.os.Looper;

/**
 * Static front for one shared TaskExecutorGroup: a background pool, a scheduled pool, the main thread
 * and one serial queue thread.
 */
public class TaskScheduler {
    private static final TaskExecutorGroup scheduler = new TaskExecutorGroup(4, 8, 2);

    public static void run(Runnable task) {
        scheduler.executeTask(task);
    }

    public static void schedule(long delay, Runnable task) {
        scheduler.scheduleTask(delay, task);
    }

    public static void scheduleTaskAtFixedRateIgnoringTaskRunningTime(long delay, long rate, Runnable task) {
        scheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(delay, rate, task);
    }

    public static void scheduleTaskAtFixedRateIncludingTaskRunningTime(long delay, long rate, Runnable task) {
        scheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(delay, rate, task);
    }

    /**
     * Cancels a periodic task, and also a task still waiting after scheduleTaskOnUiThread.
     */
    public static boolean removeScheduledTask(Runnable task) {
        return scheduler.removeScheduledTask(task);
    }

    public static void scheduleTaskOnUiThread(long delay, Runnable task) {
        scheduler.scheduleTaskOnUiThread(delay, task);
    }

    public static void runOnUiThread(Runnable task) {
        scheduler.runTaskOnUiThread(task);
    }

    public static void scheduleInQueue(Runnable task) {
        scheduler.scheduleOnQueue(task);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
