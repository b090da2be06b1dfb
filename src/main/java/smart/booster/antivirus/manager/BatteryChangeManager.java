/*
 * Watches battery broadcasts to track whether the device is charging and to react when charging
 * starts. The constructor registers a receiver for battery-changed and close-system-dialogs
 * intents on the application context. Each battery update sets the charging flag. On a change from
 * not-charging to charging, which is remembered in the lastChargeStatus preference, it may open
 * QuickChargingActivity when the user is on the home screen or the screen is locked. The same
 * update converts the level to a percentage and records the start level and time of the current
 * AC, USB/wireless or not-charging period. isHome depends on the home-screen package list that
 * this transition loads.
 */
package smart.booster.antivirus.manager;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.activity.QuickChargingActivity;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;

@SuppressLint("NewApi")
public class BatteryChangeManager {

    public static String TAG = "BatteryChangeManager";
    private static BatteryChangeManager instance = null;
    private final BroadcastReceiver batteryReceiver;
    private final int chargeTimeLimit = 150000;
    /**
     * Start level and time of the current period per power source; -1 means no period is being
     * tracked. A start value is set only while it is -1, so it keeps the first reading of the
     * period.
     */
    long acStartLevel = -1;
    long dischargeStartLevel = -1;
    long usbStartLevel = -1;
    long acStartTime = -1;
    long dischargeStartTime = -1;
    long usbStartTime = -1;
    private Context context;
    /**
     * Packages that answer the HOME intent; reloaded on every charging transition.
     */
    private List<String> homePackages = null;
    private boolean charging = false;
    /**
     * Copy of the lastChargeStatus preference read on each broadcast: 1 after a charging or full
     * update, 0 otherwise.
     */
    private int lastStatus = 0;
    /**
     * Voltage extra of the latest battery broadcast; 0 when the extra is missing.
     */
    private int voltage = 0;

    {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    ApplicationEx app = ApplicationEx.getInstance();
                    // Read from preferences rather than kept only in memory, so the transition
                    // test also holds after the process restarts.
                    lastStatus = PrefsHelper.getInt("lastChargeStatus", 0);
                    int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                    voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    switch (status) {
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                        case BatteryManager.BATTERY_STATUS_FULL:
                            charging = true;
                            // Runs only on the first charging or full broadcast after a
                            // non-charging one. Later updates while plugged in skip this block
                            // because lastStatus is then 1; a move from charging to full does not
                            // retrigger it either.
                            if (lastStatus == 0) {
                                boolean shouldShow = PrefsHelper.getBoolean("quick_charging", true);
                                // Must load before isHome is called in the log line and condition
                                // below; without it isHome returns false.
                                homePackages = loadHomePackages();
                                PackageManager pm = context.getPackageManager();
                                boolean isBLInstalled = false;
                                try {
                                    // Probes whether one fixed package is installed;
                                    // getPackageInfo throws when it is not, which leaves the flag
                                    // false.
                                    pm.getPackageInfo("com.lionmobi.battery", PackageManager.GET_ACTIVITIES);
                                    isBLInstalled = true;
                                } catch (Exception e) {
                                }
                                // The note is considered only when that package is absent and the
                                // boost_charging_note preference is still false.
                                boolean shouldShowNote = !isBLInstalled && !PrefsHelper.getBoolean("boost_charging_note", false);
                                Logger.d(TAG, "shouldShowNote: " + shouldShowNote + " isHome:" + isHome() + " screenLocked:" + ScreenStateManager.getInstance().isScreenLocked() + " isCoverOpen:" + ScreenStateManager.getInstance().isCoverOpen());
                                // The activity path needs the home screen or a locked screen, plus
                                // an open cover. The note path, with shouldShow false and
                                // shouldShowNote true, is taken whether or not these hold.
                                if ((isHome() || ScreenStateManager.getInstance().isScreenLocked()) && ScreenStateManager.getInstance().isCoverOpen()) {
                                    Logger.d(TAG, "shouldShow: " + shouldShow);
                                    if (shouldShow) {
                                        try {
                                            boolean quickChargingEnabled = PrefsHelper.getBoolean("quick_charging_enable", false);
                                            if (quickChargingEnabled) {
                                                Intent quickCharging = new Intent();
                                                // NEW_TASK is required because the activity is
                                                // started from a non-activity context.
                                                quickCharging.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                quickCharging.setClass(context, QuickChargingActivity.class);
                                                context.startActivity(quickCharging);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (shouldShowNote) {
                                        showChargeNote(app, context);
                                    }
                                } else if (!shouldShow && shouldShowNote) {
                                    showChargeNote(app, context);
                                }
                            }
                            // Written after the transition check; any non-charging status resets
                            // it to 0 in the branch below.
                            PrefsHelper.setInt("lastChargeStatus", 1);
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        default:
                            charging = false;
                            PrefsHelper.setInt("lastChargeStatus", 0);
                            break;
                    }

                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,
                            0);
                    // Converts to a percentage with integer division rounding down, e.g. level 45
                    // on scale 200 gives 22, and level 9 on scale 10 gives 90.
                    level = level * 100 / scale;
                    long now = System.currentTimeMillis();
                    boolean needRefresh = false;
                    // Charging defers to the plug type below. Not-charging opens a tracked period
                    // in dischargeStartLevel if none is open. Unknown, discharging and full close
                    // all periods.
                    switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            acStartLevel = -1;
                            dischargeStartLevel = -1;
                            usbStartLevel = -1;
                            break;
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            dischargeStartLevel = -1;
                            needRefresh = true;
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            acStartLevel = -1;
                            dischargeStartLevel = -1;
                            usbStartLevel = -1;
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            acStartLevel = -1;
                            if (dischargeStartLevel == -1) {
                                dischargeStartLevel = level;
                                dischargeStartTime = now;
                            }
                            usbStartLevel = -1;
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            acStartLevel = -1;
                            dischargeStartLevel = -1;
                            usbStartLevel = -1;
                            break;
                        default:
                            break;
                    }
                    if (needRefresh) {
                        // A missing plug extra counts as AC. Example: plugging into AC at 40% sets
                        // acStartLevel to 40; later updates at 41 and 42 keep it; switching to USB
                        // clears it and sets usbStartLevel to the level at that moment.
                        switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)) {
                            case BatteryManager.BATTERY_PLUGGED_AC:
                                if (acStartLevel == -1) {
                                    acStartLevel = level;
                                    acStartTime = now;
                                }
                                dischargeStartLevel = -1;
                                usbStartLevel = -1;
                                break;
                            case BatteryManager.BATTERY_PLUGGED_USB:
                            // Wireless charging is tracked in the same USB slot.
                            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                                acStartLevel = -1;
                                dischargeStartLevel = -1;
                                if (usbStartLevel == -1) {
                                    usbStartLevel = level;
                                    usbStartTime = now;
                                }
                                break;
                            default:
                                acStartLevel = -1;
                                dischargeStartLevel = -1;
                                usbStartLevel = -1;
                                break;
                        }
                    }

                } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    if (reason != null && reason.equals("homekey")) {
                    }
                }
            }
        };
    }

    /**
     * Registering for the sticky battery-changed action also delivers the current battery state to
     * the receiver right away, so charging is set soon after creation.
     */
    private BatteryChangeManager() {
        context = ApplicationEx.getInstance();
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Creates the instance on first call; because the constructor registers the receiver, creating
     * it is what starts tracking.
     */
    public static BatteryChangeManager getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new BatteryChangeManager();
        return instance;
    }

    private void showChargeNote(ApplicationEx app, Context context) {

    }

    /**
     * Reflects the latest battery broadcast; false until the first one arrives.
     */
    public boolean isCharging() {
        return charging;
    }

    /**
     * Lists the package of every activity matching MAIN/HOME that also accepts CATEGORY_DEFAULT. A
     * package with several such activities appears more than once.
     */
    private List<String> loadHomePackages() {
        List<String> names = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Returns false until homePackages is loaded, which happens on the first charging transition.
     * Above API 20 it checks the app last in front by usage stats (none without usage access);
     * otherwise it checks the top task's package.
     */
    public boolean isHome() {
        if (context == null || homePackages == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            return homePackages.contains(ForegroundAppMonitor.getTopActivityWithoutCheckPermission(context));

        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
            // getRunningTasks(1) asks for at most one task, the one currently on top.
            return rti == null ? false : homePackages
                    .contains(rti.get(0).topActivity.getPackageName());

        }
    }


}
