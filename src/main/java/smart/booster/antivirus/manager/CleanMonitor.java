/*
 * Builds the list of running apps that can be cleaned and then kills them, reporting progress to a
 * listener. getCanCleanList filters and de-duplicates the running list from ProcessUtils, and its
 * result is meant for doMemoryClean. doMemoryClean calls ActivityManager.restartPackage for each
 * entry on a background task and replays the progress callbacks on the UI thread at a fixed
 * spacing. The singleton holds only the application context.
 */
package smart.booster.antivirus.manager;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ProcessUtils;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.model.pojo.TaskRecord;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.whitelist.InstalledPackageFilter;

public class CleanMonitor implements ApplicationEx.AppCloseListener {

    private static CleanMonitor instance = null;
    private ApplicationEx application;

    private CleanMonitor() {
        application = ApplicationEx.getInstance();
    }

    public static CleanMonitor getInstance() {
        if (instance == null) {
            synchronized (CleanMonitor.class) {
                if (instance == null) {
                    instance = new CleanMonitor();
                }
            }
        }
        return instance;
    }

    private boolean isValidPackage(String pkg) {
        return PackageUtil.getPackageIcon(pkg, false) != null && !StringUtils.isEmpty(PackageUtil.getNameByPackage(pkg, false));
    }

    /**
     * Walks the list from the end so that removing index i never shifts an entry not yet visited.
     * The returned list is the one ProcessUtils gave, changed in place.
     */
    public ArrayList<TaskRecord> getCanCleanList(boolean includeSystem, boolean forClean) {
        ArrayList<TaskRecord> taskList = ProcessUtils.getRunningAppList(true);
        List<String> wList = includeSystem ? InstalledPackageFilter.allPackages : new ArrayList<String>();
        Set<String> existNames = new HashSet<>();
        int i = taskList.size() - 1;

        while (i >= 0) {
            TaskRecord task = taskList.get(i);
            String pkgName = task.name;

            //剔除如：com.google.android.wearable.app:id这样格式的名字
            if (pkgName.contains(":")) {
                // Keeps the part before the first colon, so "com.example.app:remote" becomes
                // "com.example.app". The bare name is written back to the record, so later users
                // of the task see it.
                pkgName = pkgName.split(":")[0];
                task.name = pkgName;
            }

            // Drops names in the filter list (non-empty only when includeSystem is true), names
            // already kept, and, when forClean is set, packages with no icon or an empty label.
            // Because the walk goes backwards, among duplicates the entry nearest the end of the
            // list survives.
            if (wList.contains(pkgName) || existNames.contains(pkgName) || (forClean && !isValidPackage(pkgName))) {
                taskList.remove(i);
            } else {
                existNames.add(pkgName);
            }

            --i;
        }

        return taskList;
    }

    /**
     * All kills happen at once in the loop; only the callbacks are spread out. Each onClean is
     * scheduled at index * cleanGap ms, and onCleanFinish one step after the last. With cleanGap
     * 200 and three tasks, onClean fires at 0, 200 and 400 ms and onCleanFinish at 600 ms. A null
     * callback still kills the packages, with no reporting.
     */
    public void doMemoryClean(final CleanListener callback, final ArrayList<TaskRecord> taskList, final long cleanGap) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    TaskScheduler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCleanStart();
                        }
                    });
                }

                // Created inside the task, so two cleans running at once keep separate delay
                // counts.
                final AtomicInteger counter = new AtomicInteger(0);
                ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);

                for (final TaskRecord task : taskList) {
                    am.restartPackage(task.name);
                    if (callback != null) {
                        TaskScheduler.scheduleTaskOnUiThread(counter.getAndIncrement() * cleanGap, new Runnable() {
                            @Override
                            public void run() {
                                callback.onClean(task.name, task.memorySize);
                            }
                        });
                    }
                }

                if (callback != null) {
                    TaskScheduler.scheduleTaskOnUiThread(counter.getAndIncrement() * cleanGap, new Runnable() {
                        @Override
                        public void run() {
                            callback.onCleanFinish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAppClose() {

    }

    public interface CleanListener {

        void onCleanStart();

        void onClean(String pkgName, long memorySize);

        void onCleanFinish();
    }
}
