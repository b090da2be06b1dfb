/*
 * Gates task execution: start() hands the task to TaskScheduler at once and startDelay() after a
 * delay, but only when checkValid() passes; a failed check is logged as an exception and the task
 * never runs.
 */
package smart.booster.antivirus.scan;

import java.util.concurrent.atomic.AtomicBoolean;

import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.thread.TaskScheduler;

/**
 * 任务的基类，校验通过后交给 TaskScheduler 执行
 */

public abstract class BaseTask implements Runnable{
	/**
	 * BaseTask only creates this flag; the scan actions shown read it in run() to stop early.
	 */
	protected AtomicBoolean cancelled = new AtomicBoolean(false);

	/**
	 * 启动任务
	 */
	public final void start() {
		if (!checkValid()) {
			Logger.error(new Exception("Failed check for start environment"));
		} else {
			TaskScheduler.run(this);
		}
	}

	/**
	 * 延迟启动任务
	 * @param delay 延迟时间
	 */
	public final void startDelay(long delay) {
		if (!checkValid()) {
			Logger.error(new Exception("Failed check for start environment"));
		} else {
			TaskScheduler.schedule(delay, this);
		}
	}

	/**
	 * 检查启动条件是否满足
	 */
	protected boolean checkValid() {
		return true;
	}
}
