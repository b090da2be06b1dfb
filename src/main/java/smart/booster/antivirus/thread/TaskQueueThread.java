/*
 * Runs submitted Runnables one at a time, in submission order, on its own thread, and blocks while
 * the queue is empty.
 */
package smart.booster.antivirus.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import smart.booster.antivirus.util.Logger;

public class TaskQueueThread extends Thread {
    /**
     * Holds Object so that any non-Runnable item taken from it ends the loop and the thread.
     */
    private BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<Object>();

    public TaskQueueThread() {
        super();
    }

    public TaskQueueThread(String name) {
        this();
        setName(name);
    }

    public void scheduleTask(Runnable task) {
        taskQueue.add(task);
    }

    @Override
    public void run() {
        while (true) {
            try {
                Object item = taskQueue.take();

                if (item instanceof Runnable) {
                    ((Runnable)item).run();
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                // After an interruption the loop goes back to waiting on the queue.
                Logger.d("error", e.getStackTrace().toString());
            }
        }
    }
}
