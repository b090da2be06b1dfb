/*
 * Registers the app's system broadcast receivers on the application context and unregisters them
 * when the app closes. The singleton constructor adds itself as an ApplicationEx close listener
 * and registers all five receivers, so getInstance must be called for any of them to run;
 * onAppClose undoes each registration. Screen, package, connectivity and home-key events go to
 * their own receiver classes. Battery changes are turned into BatteryInfo objects and posted on
 * EventBus.
 */
package smart.booster.antivirus.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.broadcast.HomeWatcherReceiver;
import smart.booster.antivirus.broadcast.WifiSecurityCheckReceiver;
import smart.booster.antivirus.broadcast.PackageChangeReceiver;
import smart.booster.antivirus.broadcast.ScreenStatusReceiver;
import smart.booster.antivirus.model.holder.BatteryInfo;

public class ModuleManager implements ApplicationEx.AppCloseListener {

    private static ModuleManager instance = null;
    private ScreenStatusReceiver screenStatusReceiver;
    private PackageChangeReceiver packageChangeReceiver;
    private BroadcastReceiver batteryReceiver;
    private WifiSecurityCheckReceiver networkChangeReceiver;
    private HomeWatcherReceiver homeWatcherReceiver;

    public static ModuleManager getInstance() {
       if (instance == null) {
           synchronized (ModuleManager.class) {
               if (instance == null) {
                   instance = new ModuleManager();
               }
           }
       }
       return instance;
    }

    @Override
    public void onAppClose() {
        // The constructor runs once and registers each of these five receivers once, so these
        // calls pair with those registrations.
        ApplicationEx.getInstance().unregisterReceiver(screenStatusReceiver);
        ApplicationEx.getInstance().unregisterReceiver(packageChangeReceiver);
        ApplicationEx.getInstance().unregisterReceiver(batteryReceiver);
        ApplicationEx.getInstance().unregisterReceiver(networkChangeReceiver);
        ApplicationEx.getInstance().unregisterReceiver(homeWatcherReceiver);
    }

    private ModuleManager() {
        ApplicationEx.getInstance().addListener(this);
        registerReceivers();
    }

    private void registerReceivers() {
        screenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(90000);
        // Screen on and off broadcasts reach only receivers registered in code, not those declared
        // in the manifest.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        ApplicationEx.getInstance().registerReceiver(screenStatusReceiver, filter);

        packageChangeReceiver = new PackageChangeReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: URI, so without this scheme the
        // filter would match none of them.
        filter.addDataScheme("package");
        ApplicationEx.getInstance().registerReceiver(packageChangeReceiver, filter);

        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int voltage;
                int current_lvl;
                int current_status = 0;
                int max_lvl;
                int pluggedType;
                boolean isCharging;

                // When an extra is missing, voltage and level fall back to 0, and status, scale
                // and plugged fall back to -1. The level is raw: the percentage is level divided
                // by scale, so level 45 with scale 100 means 45%.
                voltage = intent.getIntExtra("voltage", 0);
                current_lvl = intent.getIntExtra("level", 0);
                current_status = intent.getIntExtra("status", -1);
                max_lvl = intent.getIntExtra("scale", -1);
                // A full battery counts as charging, so a device at 100% on the charger still
                // reports isCharging true.
                isCharging = current_status == BatteryManager.BATTERY_STATUS_CHARGING
                        || current_status == BatteryManager.BATTERY_STATUS_FULL;
                pluggedType = intent.getIntExtra("plugged", -1);

                BatteryInfo info = new BatteryInfo(current_lvl, isCharging, pluggedType).setVoltage(voltage).setScale(max_lvl);
                EventBus.getDefault().post(info);
            }
        };

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the first BatteryInfo is posted without waiting for a change.
        ApplicationEx.getInstance().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        networkChangeReceiver = new WifiSecurityCheckReceiver();
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ApplicationEx.getInstance().registerReceiver(networkChangeReceiver, filter);

        homeWatcherReceiver = new HomeWatcherReceiver();
        ApplicationEx.getInstance().registerReceiver(homeWatcherReceiver, HomeWatcherReceiver.getHomeWatcherFilter());
    }
}
