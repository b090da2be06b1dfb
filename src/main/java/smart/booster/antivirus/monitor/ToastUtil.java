/*
 * Shows toasts on the application context from any thread: on the main thread the toast is shown
 * at once, otherwise the same call is posted through TaskScheduler.runOnUiThread, since Android
 * toasts must be created on a thread with a Looper.
 */
package smart.booster.antivirus.monitor;

import android.widget.Toast;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.thread.TaskScheduler;

public class ToastUtil {
    /**
     * In the posted branch the string resource is resolved later, on the UI thread, not at the
     * time of the call.
     */
    public static void showToast(final int strId, final int length) {
        if (TaskScheduler.isMainThread()) {
            Toast.makeText(ApplicationEx.getInstance(), ResourceUtil.getString(strId), length).show();
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationEx.getInstance(), ResourceUtil.getString(strId), length).show();
                }
            };
            TaskScheduler.runOnUiThread(r);
        }
    }

    public static void showToast(final String str, final int length) {
        if (TaskScheduler.isMainThread()) {
            Toast.makeText(ApplicationEx.getInstance(), str, length).show();
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationEx.getInstance(), str, length).show();
                }
            };
            TaskScheduler.runOnUiThread(r);
        }
    }
}
