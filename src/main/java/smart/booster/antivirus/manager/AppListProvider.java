/*
 * Caches two app lists for the rest of the app: processes that can be cleaned for a boost, and
 * installed apps suggested for locking. Both getters take a refresh flag and a ResultListener.
 * When work is needed, it runs through TaskScheduler.run and the result is posted back with
 * runOnUiThread. Otherwise the cached list is handed to the listener at once on the caller's
 * thread. Listeners receive a clone of the list as a plain Object. The boost cache is guarded by
 * locking on the list itself and also expires after a fixed age.
 */
package smart.booster.antivirus.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.model.dao.LockerAppDao;
import smart.booster.antivirus.model.pojo.TaskRecord;
import smart.booster.antivirus.monitor.DisplayUtils;
import smart.booster.antivirus.thread.TaskScheduler;

public class AppListProvider {
    /**
     * Filled only by a refreshing getShouldAppLockerList call; each refresh assigns a new list
     * object rather than clearing this one.
     */
    private ArrayList<String> lockerApps = new ArrayList<>();

    private ArrayList<TaskRecord> boostAppList = new ArrayList<>();
    /**
     * Wall-clock millis of the last boost list rebuild; 0 until then, so the age check also passes
     * on first use.
     */
    private long lastUpdateTime;
    private Context context = ApplicationEx.getInstance();
    private static AppListProvider instance = null;

    private int refreshCount = 0;

    public static AppListProvider getInstance() {
        if (instance == null) {
            synchronized (AppListProvider.class) {
                if (instance == null) {
                    instance = new AppListProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the current list object itself. Because a refresh swaps in a new object, a reference
     * kept by a caller does not follow later refreshes.
     */
    public List<String> getLockerApps() {
        return lockerApps;
    }

    public void getShouldBoostAppList(boolean refresh, ResultListener listener) {
        // Rebuilds when asked, when the cache is empty, or when it is older than 1800000 ms (30
        // minutes). Example: built at time T, a call at T+20 min is served from the cache, while a
        // call at T+31 min rebuilds. An empty result leaves size 0, so the next call rebuilds
        // again.
        if (refresh || boostAppList.size() == 0 || System.currentTimeMillis() - lastUpdateTime > 1800000) {
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<TaskRecord> list = CleanMonitor.getInstance().getCanCleanList(true, true);
                    // Clear, refill and timestamp happen under the list's lock, so the cached
                    // branch below never clones a half-filled list.
                    synchronized (boostAppList) {
                        boostAppList.clear();
                        boostAppList.addAll(list);
                        lastUpdateTime = System.currentTimeMillis();
                        if (listener != null) {
                            // Listeners get a clone, taken under the lock, so they can keep or
                            // change it without touching the cache.
                            final Object result = boostAppList.clone();
                            TaskScheduler.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.OnResultListener(result);
                                }
                            });
                        }
                    }

                }
            });
        } else if (listener != null) {
            // Cached path: the listener runs synchronously on the caller's thread while the lock
            // is still held.
            synchronized (boostAppList) {
                listener.OnResultListener(boostAppList.clone());
            }
        }
    }

    public void getShouldAppLockerList(boolean refresh, final ResultListener listener) {
        if (refresh) {
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    // A new list object is assigned before scanning, so getLockerApps returns an
                    // empty list until the loop below finishes.
                    lockerApps = new ArrayList<>();
                    List<String> recommendedApps = new ArrayList<>();
                    Set<String> existSet = new HashSet<>();
                    List<PackageInfo> appList = InstalledAppsProvider.getInstance().getPackageInfoList(false);
                    List<String> lockedList = LockerAppDao.getLockerAppList();
                    for (int i = 0; i < appList.size(); i++) {
                        PackageInfo info = appList.get(i);
                        String packageName = info.packageName;
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.packageName);
                        // Skipped: apps with no launcher intent, this app itself, apps already in
                        // the locker, four fixed system packages, and packages already seen.
                        if (intent == null || info.packageName.equals(context.getPackageName()) || lockedList.contains(packageName)
                                || packageName.equals("com.android.systemui") || packageName.equals("com.android.dialer") || packageName.equals("com.android.settings")
                                || packageName.equals("com.android.packageinstaller") || existSet.contains(packageName)) {
                            continue;
                        }
                        // Only apps in the recommended set end up in the result; existSet records
                        // every accepted package so repeats are dropped.
                        if (DisplayUtils.recommendedLockApps.contains(packageName)) {
                            recommendedApps.add(packageName);
                        }
                        existSet.add(packageName);
                    }
                    lockerApps.addAll(recommendedApps);
                    if (listener != null) {
                        TaskScheduler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the lockerApps field when this UI runnable runs and clones
                                // whatever list it holds at that moment.
                                listener.OnResultListener(lockerApps.clone());
                            }
                        });
                    }

                }
            });
        } else {
            // Without refresh the last built list is returned. lockerApps stays empty until a
            // refreshing call has run.
            if (listener != null) {
                listener.OnResultListener(lockerApps.clone());
            }
        }
    }


    /**
     * Single callback for both lists: obj is an ArrayList<TaskRecord> for the boost list and an
     * ArrayList<String> for the locker list, so receivers cast it.
     */
    public interface ResultListener {
        void OnResultListener(Object obj);
    }
}
