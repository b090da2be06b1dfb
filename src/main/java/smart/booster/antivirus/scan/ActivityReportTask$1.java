package smart.booster.antivirus.scan;

import b.ab;
import b.e;
import b.f;

import java.io.IOException;

import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.DateUtil;

class ActivityReportTask$1 implements f {
	final ActivityReportTask task;

	ActivityReportTask$1(ActivityReportTask task) {
		this.task = task;
	}

	@Override
	public void onFailure(e call, IOException e) {
		if (task.callback != null) {
			task.callback.postFinish(false);
		}
	}

	@Override
	public void onResponse(e call, ab response)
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
