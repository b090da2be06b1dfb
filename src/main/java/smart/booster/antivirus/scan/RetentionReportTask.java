package smart.booster.antivirus.scan;

import smart.booster.antivirus.monitor.ServerConfigUtil;

/**
 * 留存上报流程
 */
public class RetentionReportTask extends BaseTask {
	/**
	 * RetentionReportTask$1 reads this when the request ends. It may stay null.
	 */
	Callback callback;

	public RetentionReportTask() {
	}

	public RetentionReportTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	public void run() {
		ServerConfigUtil.post("retention", ServerConfigUtil.buildRequestBody(), new RetentionReportTask$1(this));
	}

	public interface Callback {
		void postFinish(boolean success);
	}

}
