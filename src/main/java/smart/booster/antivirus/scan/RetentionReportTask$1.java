package smart.booster.antivirus.scan;

import b.ab;
import b.e;
import b.f;

import java.io.IOException;

import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.DateUtil;

class RetentionReportTask$1 implements f {
	final RetentionReportTask task;

	RetentionReportTask$1(RetentionReportTask task) {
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
