/*
 * Combines four ways to run work: a pool of minimum-priority threads, an optional scheduled pool
 * for delayed and repeating tasks, a main-looper Handler for UI posts, and one TaskQueueThread
 * that runs queued tasks one by one in order. Repeating tasks are kept in futures under the
 * Runnable's hashCode, so removeScheduledTask can cancel them later. Every public method ignores a
 * null task.
 */
package smart.booster.antivirus.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutorGroup {
    private static final Long keepAliveSeconds = 60L;
    private ExecutorService executor;
    private ScheduledThreadPoolExecutor scheduledExecutor;
    /**
     * Keyed by hashCode, so two Runnables with equal hash codes share one slot, and a second
     * registration under that key is ignored. Guarded by futuresLock.
     */
    private Map<Integer, Object> futures = new HashMap<Integer, Object>();
    private Handler mainHandler;
    private TaskQueueThread queueThread;
    private Object futuresLock = new Object();

    public TaskExecutorGroup(int corePoolSize, int maxPoolSize, int scheduledPoolSize) {
        // With an unbounded LinkedBlockingQueue, the pool never grows past corePoolSize. Extra
        // tasks wait in the queue.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory(Thread.MIN_PRIORITY));

        // When scheduledPoolSize is 0 or less, scheduledExecutor stays null, and every schedule
        // method then throws NullPointerException.
        if(scheduledPoolSize > 0) {
            scheduledExecutor = new ScheduledThreadPoolExecutor(scheduledPoolSize);
        }

        mainHandler = new Handler(Looper.getMainLooper());

        // Named after TaskScheduler and started here, so scheduleOnQueue can accept work as soon
        // as construction ends.
        queueThread = new TaskQueueThread(TaskScheduler.class.getName());

        queueThread.start();
    }

    public void executeTask(Runnable task) {
        if(task == null) {
            return;
        }

        executor.execute(task);
    }

    public void scheduleTask(long delay, Runnable task) {
        if(task == null) {
            return;
        }

        // The delay is in milliseconds; the task runs once.
        scheduledExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Start times are spaced by rate whatever the run time. A task that is already registered is
     * silently ignored, so the first delay and rate stay in effect.
     */
    public void scheduleTaskAtFixedRateIgnoringTaskRunningTime(long delay, long rate, Runnable task) {
        if(task == null) {
            return;
        }

        synchronized (futuresLock) {
            if(futures.containsKey(task.hashCode())) {
                return;
            }

            futures.put(task.hashCode(), scheduledExecutor.scheduleAtFixedRate(task, delay, rate, TimeUnit.MILLISECONDS));
        }
    }

    public void scheduleTaskAtFixedRateIncludingTaskRunningTime(long delay, long rate, Runnable task) {
        if(task == null) {
            return;
        }

        synchronized (futuresLock) {
            if(futures.containsKey(task.hashCode())) {
                return;
            }

            // The rate counts from the end of one run to the start of the next. With delay 0, rate
            // 1000 and a 300 ms task, runs start at 0, 1300 and 2600 ms.
            futures.put(task.hashCode(), scheduledExecutor.scheduleWithFixedDelay(task, delay, rate, TimeUnit.MILLISECONDS));
        }
    }

    public boolean removeScheduledTask(Runnable task) {
        if(task == null) {
            return false;
        }

        // Also drops any pending UI-thread posts of the same Runnable. The return value reflects
        // only the repeating-task map.
        mainHandler.removeCallbacks(task);

        synchronized (futuresLock) {
            if(futures.containsKey(task.hashCode())) {
                Object future = futures.get(task.hashCode());
                ((ScheduledFuture) future).cancel(true);
                futures.remove(task.hashCode());
                return true;
            }
        }

        return false;
    }

    public void scheduleTaskOnUiThread(long delay, Runnable task) {
        if(task == null) {
            return;
        }

        mainHandler.postDelayed(task, delay);
    }

    public void runTaskOnUiThread(Runnable task) {
        if(task == null) {
            return;
        }

        mainHandler.post(task);
    }

    public void scheduleOnQueue(Runnable task) {
        if(task == null) {
            return;
        }

        queueThread.scheduleTask(task);
    }
}
