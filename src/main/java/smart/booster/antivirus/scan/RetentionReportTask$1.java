package smart.booster.antivirus.scan;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;

import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.DateUtil;

class RetentionReportTask$1 implements Callback {
	final RetentionReportTask task;

	RetentionReportTask$1(RetentionReportTask task) {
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
		// Only an HTTP 200 response calls back, and always as success. Other codes call nothing.
		if (200 == response.code()) {
			token = response.body().string();
			// A body of "0" stores today's day-of-year under retention_day.
			if(token.equals("0")){
				PrefsHelper.setInt("retention_day",DateUtil.getTodayDayInYear());
			}
			if (task.callback != null) {
				task.callback.postFinish(true);
			}
		}

	}
}
