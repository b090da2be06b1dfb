/*
 * Starts the app's background services on demand and skips any that are already running. Services
 * are identified by the numbers 1 to 3, each mapped to a class name. startServiceIfNeed looks for
 * that class in the app's own process in the ActivityManager running-service list. If it is absent
 * and a start is requested, it builds an Intent for the class and starts it with the given string
 * extras.
 */
package smart.booster.antivirus.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import java.util.List;
import java.util.Map;

import smart.booster.antivirus.service.ForegroundToolBarService;
import smart.booster.antivirus.service.LionWorkService;

import thirdparty.daemon.RemoteService;

public class ServiceStarter {

    private static SparseArray<String> serviceNames = new SparseArray<String>() {
        {
            put(1, LionWorkService.class.getName());
            put(2, ForegroundToolBarService.class.getName());
            put(3, RemoteService.class.getName());
        }
    };

    public static void startAllServiceIfNeed(Context context) {
        // SparseArray keeps its keys sorted, so the services start in the order 1, 2, 3.
        for (int i = 0; i < serviceNames.size(); i++) {
            startServiceIfNeed(context, serviceNames.keyAt(i), null);
        }
    }

    public static boolean startServiceIfNeed(Context context, int serviceType, Map<String, String> params) {
        return startServiceIfNeed(context, serviceType, params, true);
    }

    /**
     * Returns whether the service was already running, not whether it was started; passing
     * realStart false turns the call into a pure check.
     */
    public static boolean startServiceIfNeed(Context context, int serviceType, Map<String, String> params, boolean realStart) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        // An unknown type maps to an empty name that matches nothing, and the switch below leaves
        // the Intent null, so nothing starts and false is returned.
        String targetName = serviceNames.get(serviceType, "");

        for (ActivityManager.RunningServiceInfo info : serviceList) {
            // Only entries whose process name equals the package name count, which means services
            // running in the app's default process.
            if (info.process.equals(context.getPackageName()) && info.service.getClassName().equals(targetName)) {
                isRunning = true;
                break;
            }
        }

        if (!isRunning && realStart) {
            Intent serviceIntent = null;

            switch (serviceType) {
                case 1:
                    serviceIntent = new Intent(context, LionWorkService.class);
                    break;
                case 2:
                    serviceIntent = new Intent(context, ForegroundToolBarService.class);
                    break;
                case 3:
                    serviceIntent = new Intent(context, RemoteService.class);
                    break;
            }

            if (serviceIntent != null) {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        serviceIntent.putExtra(entry.getKey(), entry.getValue());
                    }
                }

                context.startService(serviceIntent);
            }
        }

        return isRunning;
    }
}
