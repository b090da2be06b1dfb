package smart.booster.antivirus.scan;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;

import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.DateUtil;

class ActivityReportTask$1 implements Callback {
	final ActivityReportTask task;

	ActivityReportTask$1(ActivityReportTask task) {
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
		// Only an HTTP 200 response reaches the callback, and always as success. Other codes call
		// neither success nor failure.
		if (200 == response.code()) {
			token = response.body().string();
			// A body of "0" stores today's day-of-year and clears the referrer.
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
