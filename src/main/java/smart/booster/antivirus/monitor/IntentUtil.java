/*
 * Builds intents for this app's activities and carries the caller's origin in the "parent_type"
 * extra, empty by default. showAppDetailPage instead starts the detail screen directly from the
 * given activity, with package name, detail type and system flag as extras.
 */
package smart.booster.antivirus.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import smart.booster.antivirus.activity.AppDetailActivity;

public class IntentUtil {
    public static Intent createActivityStartIntent(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("parent_type", "");
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as a service or the application; an Activity subclass gets no extra flag.
        if (Activity.class.isAssignableFrom(context.getClass())) {
            // direct start()
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent createActivityStartIntentWithFrom(Context context, Class activityClass, String from) {
        Intent intent = createActivityStartIntent(context, activityClass);
        intent.putExtra("parent_type", from);
        return intent;
    }


    public static void showAppDetailPage(Activity activity, int detail_type, String package_name, boolean is_system, String from) {
        Intent appdetail = new Intent(activity, AppDetailActivity.class);
        appdetail.putExtra("package_name", package_name);
        appdetail.putExtra("detail_type", detail_type);
        appdetail.putExtra("is_system", is_system);
        appdetail.putExtra("parent_type", from);
        activity.startActivity(appdetail);
    }
}
