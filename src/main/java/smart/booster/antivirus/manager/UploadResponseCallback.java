/*
 * OkHttp callback for the scan-result upload that logs failures and passes every response body to
 * UploadScanResultManager.checkUploadResponse. On an HTTP success it stores today's date string as
 * lastUploadDay and in day_of_virus_upload, logs the headers and records each name in
 * loadedAppNames through RiskAppHashDao.
 */
package smart.booster.antivirus.manager;

import android.util.Log;

import okhttp3.Response;

import java.io.IOException;

import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.dao.RiskAppHashDao;
import smart.booster.antivirus.monitor.DateUtil;

final class UploadResponseCallback implements okhttp3.Callback {
    @Override
    public void onFailure(okhttp3.Call call, IOException ex) {
        Logger.e("UploadScanResultManager", "send fail." + ex.getMessage());
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) throws IOException {
        // The body is read once, before the status check, so error responses are also logged and
        // checked.
        String resultJson = response.body().string();
        Log.d("UploadScanResultManager", "response is: " + resultJson);
        UploadScanResultManager.checkUploadResponse(resultJson);

        if (response.isSuccessful()) {
            // 上传成功
            UploadScanResultManager.lastUploadDay = DateUtil.getDateStringForToday();
            PrefsHelper.setString("day_of_virus_upload", UploadScanResultManager.lastUploadDay);
            Log.d("UploadScanResultManager", "send request successfully.");
            okhttp3.Headers headers = response.headers();
            for (int i = 0; i < headers.size(); i++) {
                Log.d("UploadScanResultManager", headers.name(i) + ": " + headers.value(i));
            }
            // The names are recorded only on success, so after a failed upload they stay
            // unrecorded.
            for (String s: UploadScanResultManager.loadedAppNames) {
                RiskAppHashDao.addLoadedApp(s);
            }
        } else {
            Log.d("UploadScanResultManager", "fail from onResponse.");
        }
    }
}
