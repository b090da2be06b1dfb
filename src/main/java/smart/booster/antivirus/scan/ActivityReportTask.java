package smart.booster.antivirus.scan;

/**
 * 激活上报流程
 */
public class ActivityReportTask extends BaseTask {
	/**
	 * ActivityReportTask$1 reads this when the request ends. It may stay null.
	 */
	Callback callback;

	public ActivityReportTask() {
	}

	public ActivityReportTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	public void run() {
	}

	public interface Callback {
		void postFinish(boolean success);
	}

}
