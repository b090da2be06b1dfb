/*
 * Checks and requests the usage-stats app-op for this package. isStatAccessPermissionAllow reads
 * the op mode through AppOpsManager and, if asked, also requires that the foreground activity can
 * be read. requestStatAccessPermission calls it with that extra check and, when the check fails,
 * opens the usage access settings screen for a result.
 */
package smart.booster.antivirus.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import smart.booster.antivirus.R;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.monitor.ToastUtil;

public class UsageAccessHelper {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isStatAccessPermissionAllow(Context context, boolean checkTopActivity) {
        boolean res = false;
        // Any exception leaves res false, and the finally block returns res on every path.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            int checkResult = aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, info.uid, info.packageName);
            // Only MODE_ALLOWED counts. Any other mode gives false.
            res = (checkResult == AppOpsManager.MODE_ALLOWED);
            if (!res) {
                return res;
            }

            // if the top activity cannot be read, treat it as no permission as well
            if (checkTopActivity) {
                String activity = ForegroundAppMonitor.getTopActivityWithoutCheckPermission(context);
                if (StringUtils.isEmpty(activity)) {
                    res = false;
                    return res;
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        } finally {
            return res;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean requestStatAccessPermission(Activity activity) {
        // Returns true when access is already granted or the settings screen was started. It
        // returns false only if starting that screen threw, and it does not wait for the user's
        // choice.
        boolean res = true;
        if (!isStatAccessPermissionAllow(activity, true)) {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // The calling activity receives 4096 as the request code in onActivityResult.
                activity.startActivityForResult(intent, 4096);
            } catch (Exception e) {
                ToastUtil.showToast(R.string.system_activity_404_tips, Toast.LENGTH_LONG);
                res = false;
            }
        }

        return res;
    }
}
