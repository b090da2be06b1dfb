/*
 * Reports a retention event: run() posts the shared request body to the "retention" endpoint and
 * ResponseHandler handles the asynchronous reply. Unlike the activation report it adds no
 * referrer. An HTTP 200 reply of "0" stores today's day of the year under "retention_day"; the
 * optional Callback gets true for any HTTP 200, false on a network failure, and nothing for other
 * status codes.
 */
package smart.booster.antivirus.scan;

import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;
import java.net.HttpURLConnection;

import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.ServerConfigUtil;

/**
 * 留存上报流程
 */
public class RetentionReportTask extends BaseTask {
	/**
	 * ResponseHandler reads this when the request ends. It may stay null.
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
		ServerConfigUtil.post("retention", ServerConfigUtil.buildRequestBody(), new ResponseHandler(this));
	}

	public interface Callback {
		void postFinish(boolean success);
	}

	private static class ResponseHandler implements okhttp3.Callback {
		final RetentionReportTask task;

		ResponseHandler(RetentionReportTask task) {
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
			if (HttpURLConnection.HTTP_OK == response.code()) {
				token = response.body().string();
				if(token.equals("0")){
					PrefsHelper.setInt("retention_day",DateUtil.getTodayDayInYear());
				}
				if (task.callback != null) {
					task.callback.postFinish(true);
				}
			}

		}
	}

}
