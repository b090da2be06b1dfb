/*
 * Reports an activation event to the server and passes the outcome to an optional Callback. run()
 * builds the shared request body, adds the stored referrer and posts it to the "activity"
 * endpoint; ResponseHandler handles the asynchronous reply. An HTTP 200 reply of "0" stores
 * today's day of the year under "activity_day" and clears the stored referrer.
 */
package smart.booster.antivirus.scan;

import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.ServerConfigUtil;
import smart.booster.antivirus.util.Logger;

/**
 * 激活上报流程
 */
public class ActivityReportTask extends BaseTask {
	/**
	 * ResponseHandler reads this when the request ends. It may stay null.
	 */
	Callback callback;

	public ActivityReportTask() {
	}

	/**
	 * Returns this so setup can be chained, e.g. new ActivityReportTask().setCallback(cb).start().
	 */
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
			// A failed put is only logged; the request still goes out without the referrer field.
			Logger.error(e);
		}
		ServerConfigUtil.post("activity", body, new ResponseHandler(this));
	}

	public interface Callback {
		void postFinish(boolean success);
	}

	private static class ResponseHandler implements okhttp3.Callback {
		final ActivityReportTask task;

		ResponseHandler(ActivityReportTask task) {
			this.task = task;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			if (task.callback != null) {
				task.callback.postFinish(false);
			}
		}

		@Override
		public void onResponse(Call call, Response response)
				throws IOException {

			String token = "";
			// Any HTTP 200 counts as success whatever the body says; other status codes end with
			// no callback at all.
			if (HttpURLConnection.HTTP_OK == response.code()) {
				token = response.body().string();
				if(token.equals("0")){
					PrefsHelper.setInt("activity_day",DateUtil.getTodayDayInYear());
					PrefsHelper.setString("referrer","");
				}
				if (task.callback != null) {
					task.callback.postFinish(true);
				}
			}

		}
	}

}
