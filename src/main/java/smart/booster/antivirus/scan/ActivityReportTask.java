package smart.booster.antivirus.scan;

import org.json.JSONException;
import org.json.JSONObject;

import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.ServerConfigUtil;
import smart.booster.antivirus.util.Logger;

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
		JSONObject body = ServerConfigUtil.buildRequestBody();
		try {
			// Sent until an answer of "0" clears it.
			body.put("referrer", PrefsHelper.getString("referrer", ""));
		} catch (JSONException e) {
			Logger.error(e);
		}
		ServerConfigUtil.post("activity", body, new ActivityReportTask$1(this));
	}

	public interface Callback {
		void postFinish(boolean success);
	}

}
