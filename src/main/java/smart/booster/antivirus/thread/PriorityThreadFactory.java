/*
 * Creates non-daemon threads with a fixed priority and sequential names, using one name prefix per
 * factory instance.
 */
package smart.booster.antivirus.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
    /**
     * Static, so each new factory takes the next number: the first gets
     * "optimize-master-pool-1-thread-", the second "…-2-thread-".
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private int priority = Thread.NORM_PRIORITY;

    public PriorityThreadFactory(int threadPriority) {
        this.priority = threadPriority;
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "optimize-master-pool-" + poolNumber.getAndIncrement() + "-thread-";
    }

    public Thread newThread(Runnable r) {
        // A stack size of 0 means the platform default. The daemon flag is inherited from the
        // creating thread, so it is reset below.
        Thread thread = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
        if(thread.isDaemon()) {
            thread.setDaemon(false);
        }
        thread.setPriority(priority);
        return thread;
    }
}
