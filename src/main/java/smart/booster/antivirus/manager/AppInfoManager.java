/*
 * Keeps two caches for the app's scanners: a map of checked Wi-Fi networks keyed by BSSID, and a
 * time-limited list of installed packages. The singleton constructor subscribes to EventBus and to
 * the app-close listener, then fills the Wi-Fi map on a background task. notifyWifiInfoChanged
 * repeats that reload after the stored list changes. getPackageListToScan and clearPackageCache
 * share the class lock, and EventBus events clear the package cache so the next scan reloads it.
 */
package smart.booster.antivirus.manager;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.monitor.AppListUtil;
import smart.booster.antivirus.model.dao.SecurityProblemDao;
import smart.booster.antivirus.model.dao.WifiInfoDao;
import smart.booster.antivirus.model.holder.TextHolder;
import smart.booster.antivirus.model.holder.ValueHolder;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;
import smart.booster.antivirus.model.pojo.WifiInfo;
import smart.booster.antivirus.thread.TaskScheduler;

public class AppInfoManager implements ApplicationEx.AppCloseListener {

    private static AppInfoManager instance = null;
    /**
     * Guarded by its own monitor and filled only by loadCheckedWifis, so isCheckedWifi answers
     * false until the first background load ends.
     */
    private Map<String, WifiInfo> checkedWifiMap = new HashMap<>();
    /**
     * Null means the package list must be reloaded; lastLoadTime holds the millisecond time of the
     * last load.
     */
    private ArrayList<PackageInfo> packageInfos;
    private long lastLoadTime;

    private AppInfoManager() {
        EventBus.getDefault().register(this);
        ApplicationEx.getInstance().addListener(this);

        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                loadCheckedWifis();
            }
        });
    }

    public static AppInfoManager getInstance() {
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    instance = new AppInfoManager();
                }
            }
        }
        return instance;
    }

    public void notifyWifiInfoChanged() {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                loadCheckedWifis();
            }
        });
    }

    public boolean isCheckedWifi(String bssid) {
        synchronized (checkedWifiMap) {
            return checkedWifiMap.containsKey(bssid);
        }
    }

    /**
     * Reloads when nothing is cached, when the caller passes false, or when the list is at least
     * 1,800,000 ms (30 minutes) old. For example, if it was loaded at minute 0, a cached call at
     * minute 20 reuses it and one at minute 30 reloads. A shallow clone is returned so callers can
     * add or remove entries without changing the cache.
     */
    public ArrayList<PackageInfo> getPackageListToScan(boolean cacheAdvised) {
        synchronized (AppInfoManager.class) {
            if (packageInfos == null || !cacheAdvised || System.currentTimeMillis() - lastLoadTime >= 1800000L) {
                packageInfos = (ArrayList<PackageInfo>) AppListUtil.getLocalAppsPkgInfo(ApplicationEx.getInstance());
                lastLoadTime = System.currentTimeMillis();
            }
            return (ArrayList<PackageInfo>) packageInfos.clone();
        }
    }

    private void clearPackageCache() {
        synchronized (AppInfoManager.class) {
            packageInfos = null;
            lastLoadTime = 0;
        }
    }

    private void removeSecurityProblem(String packageName) {
        SecurityProblemInfo info = new SecurityProblemInfo();
        info.packageName = packageName;
        SecurityProblemDao.removeProblemInfo(info, false);
    }

    private void loadCheckedWifis() {
        List<WifiInfo> checkedWifis = WifiInfoDao.getCheckedWifiList();
        synchronized (checkedWifiMap) {
            // The DAO read happens outside the lock, while clearing and refilling happen inside
            // it, so readers see either the old set or the new one and never a half-built one. A
            // repeated BSSID keeps the last entry.
            checkedWifiMap.clear();
            for (WifiInfo wifiInfo : checkedWifis) {
                checkedWifiMap.put(wifiInfo.bssid, wifiInfo);
            }
        }
    }

    /**
     * EventBus delivers onEventAsync on a background thread; a TextHolder only invalidates the
     * package list.
     */
    public void onEventAsync(TextHolder holder) {
        clearPackageCache();
    }

    /**
     * A ValueHolder also deletes stored security problems for the package named by holder.value,
     * using a SecurityProblemInfo with only that field set.
     */
    public void onEventAsync(ValueHolder holder) {
        clearPackageCache();
        removeSecurityProblem(holder.value);
    }

    @Override
    public void onAppClose() {
        EventBus.getDefault().unregister(this);
    }
}
