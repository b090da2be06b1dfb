/*
 * Polls the foreground package once a second and broadcasts each change on the EventBus, but only
 * while app locking is in use. The constructor subscribes to EventBus and app-close callbacks,
 * then calls refreshMonitor. refreshMonitor starts the timer when usage access, a stored lock
 * password and at least one locked app are all present, and stops it otherwise. Refresh, pause and
 * resume events drive the same start and stop pair; a pause remembers whether the timer was
 * running, so resume restarts it only in that case. BatteryChangeManager.isHome also calls the
 * static lookup directly, without this polling.
 */
package smart.booster.antivirus.manager;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.locker.AppLockUtil;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.dao.LockerAppDao;
import smart.booster.antivirus.model.holder.MonitorPauseEvent;
import smart.booster.antivirus.model.holder.MonitorRefreshEvent;
import smart.booster.antivirus.model.holder.MonitorResumeEvent;
import smart.booster.antivirus.model.holder.NameValuePair;
import smart.booster.antivirus.model.holder.UsagePermissionRevokedEvent;
import smart.booster.antivirus.monitor.StringUtils;

public class ForegroundAppMonitor implements ApplicationEx.AppCloseListener {

    private static String TAG = "ForegroundAppMonitor";
    private static ForegroundAppMonitor instance = null;
    private boolean needsRecheck;
    private Context context;

    private ForegroundAppMonitor() {
        context = ApplicationEx.getInstance();
        EventBus.getDefault().register(this);
        ApplicationEx.getInstance().addListener(this);
        refreshMonitor();
    }

    public static ForegroundAppMonitor getInstance() {
        if (instance == null) {
            synchronized (ForegroundAppMonitor.class) {
                if (instance == null) {
                    instance = new ForegroundAppMonitor();
                }
            }
        }
        return instance;
    }

    @Override
    public void onAppClose() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * get the top activity, without permission check
     */
    public static String getTopActivityWithoutCheckPermission(Context context) {
        // Returns "" when nothing is found or the query throws, null when the latest app has moved
        // to the background, and a package name otherwise.
        String topActivity = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long endTime = System.currentTimeMillis();
                // Looks back 200000 ms (200 seconds); apps not used in that window are not
                // considered.
                long beginTime = endTime - 200000;

                List<UsageStats> usageStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
                if (null != usageStatsList) {
                    // Keyed by last-used time, so lastKey is the most recent app. Entries with the
                    // same time overwrite each other, and the later one in the list wins.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                    for (UsageStats usageStats : usageStatsList) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (!mySortedMap.isEmpty()) {
                        try {
                            topActivity = mySortedMap.get(
                                    mySortedMap.lastKey()).getPackageName();
                            UsageStats lastUsedStats = mySortedMap.get(mySortedMap.lastKey());
                            // Reads a field by reflection; if that fails, the error is logged and
                            // the package name taken above is kept.
                            Field field = lastUsedStats.getClass().getDeclaredField("mLastEvent");
                            int lastEventType = ((Integer) field.get(lastUsedStats)).intValue();
                            // event type 2: the app has moved to the background
                            if (UsageEvents.Event.MOVE_TO_BACKGROUND == lastEventType) {
                                topActivity = null;
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }

            } catch (Throwable e) {
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
            if (rti != null && rti.size() != 0)
                topActivity = rti.get(0).topActivity.getPackageName();
        }
        return topActivity;
    }

    /**
     * EventBus calls onEventMainThread on the main thread and onEventAsync on a background thread.
     */
    public void onEventMainThread(MonitorRefreshEvent holder) {
        refreshMonitor();
    }

    public void onEventAsync(MonitorResumeEvent holder) {
        // Restarts only if the pause actually stopped a running timer, and refreshMonitor still
        // rechecks all three conditions.
        if (needsRecheck) {
            refreshMonitor();
            needsRecheck = false;
        }
    }

    public void onEventAsync(MonitorPauseEvent holder) {
        needsRecheck = stopMonitor();
    }

    private Timer monitorTimer = null;
    /**
     * Last package reported; kept across stop and start, so a restart does not re-announce an
     * unchanged app.
     */
    private String lastForegroundPackage = "";

    private void refreshMonitor() {
        if (shouldMonitor()) {
            startMonitor();
        } else {
            stopMonitor();
        }
    }

    private synchronized void startMonitor() {
        // start and stop synchronize on this instance, so a second start sees the existing timer
        // and cannot create another one.
        if (monitorTimer != null) {
            Logger.d(TAG, "startGetForegroundPackage: has started");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !UsageAccessHelper.isStatAccessPermissionAllow(ApplicationEx.getInstance(), false)) {
            Logger.d(TAG, "startGetForegroundPackage: no permission");
        } else {
            Logger.d(TAG, "startGetForegroundPackage: start");
            monitorTimer = new Timer();
            // A java.util.Timer runs the task on its own thread, first at once and then every 1000
            // ms.
            monitorTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String currPackage = getTopActivityWithoutCheckPermission(context);
                    // Empty results are ignored. A change posts NameValuePair(new, previous); on
                    // the first tick, for example, the previous value is "".
                    if (!StringUtils.isEmpty(currPackage) && !currPackage.equals(lastForegroundPackage)) {
                        EventBus.getDefault().post(new NameValuePair(currPackage, lastForegroundPackage));
                        lastForegroundPackage = currPackage;
                    }
                    // An empty result on API 21 and above may mean usage access was withdrawn. If
                    // so, subscribers are told and the timer cancels itself from its own thread,
                    // which Timer permits.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StringUtils.isEmpty(currPackage)) {
                        if (!UsageAccessHelper.isStatAccessPermissionAllow(ApplicationEx.getInstance(), false)) {
                            Logger.d(TAG, "startGetForegroundPackage: user cancel permission out of APP");
                            EventBus.getDefault().post(new UsagePermissionRevokedEvent());
                            stopMonitor();
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    private synchronized boolean stopMonitor() {
        if (monitorTimer != null) {
            monitorTimer.cancel();
            monitorTimer = null;
            Logger.d(TAG, "stop foreground monitor");
            // true tells the pause handler that a timer was running, so resume should restart it.
            return true;
        }
        return false;
    }

    private boolean shouldMonitor() {
        // Before Lollipop no usage access is needed, so that condition counts as met.
        boolean hasAccess = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? true : UsageAccessHelper.isStatAccessPermissionAllow(ApplicationEx.getInstance(), false);
        boolean hasPassword = AppLockUtil.isPasswordStored(ApplicationEx.getInstance());
        boolean hasAppToLock = LockerAppDao.getLockerAppList().size() > 0;
        return hasAccess && hasPassword && hasAppToLock;
    }

}
