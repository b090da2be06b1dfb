package smart.booster.antivirus.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import smart.booster.antivirus.app.ApplicationEx;

/**
 * Cached list of the installed packages (system ones included) and their labels. The list is
 * read once and then kept current by PackageChangeReceiver; passing true reads it again.
 */
public class InstalledAppsProvider {
    private static InstalledAppsProvider instance;

    private final Map<String, PackageInfo> packages = new LinkedHashMap<>();
    private final Map<String, String> appNames = new HashMap<>();
    private boolean loaded;

    public static InstalledAppsProvider getInstance() {
        if (null == instance) {
            synchronized (InstalledAppsProvider.class) {
                if (null == instance) {
                    instance = new InstalledAppsProvider();
                }
            }
        }
        return instance;
    }

    public synchronized List<PackageInfo> getPackageInfoList(boolean refresh) {
        loadIfNeeded(refresh);
        return new ArrayList<>(packages.values());
    }

    public synchronized Set<String> getPkgNameOfInstalledApp(boolean refresh) {
        loadIfNeeded(refresh);
        return new HashSet<>(packages.keySet());
    }

    /**
     * Package name to label for every installed package; fills the label cache.
     */
    public synchronized Map<String, String> getInstalledAppMap() {
        loadIfNeeded(false);
        for (String pkg : packages.keySet()) {
            getAppNameFromCache(pkg);
        }
        return new HashMap<>(appNames);
    }

    /**
     * The app's label; the package name itself when it has none (e.g. it was removed).
     */
    public synchronized String getAppNameFromCache(String pkg) {
        String name = appNames.get(pkg);
        if (name == null) {
            PackageManager pm = ApplicationEx.getInstance().getPackageManager();
            PackageInfo info = packages.get(pkg);
            name = info != null ? info.applicationInfo.loadLabel(pm).toString() : pkg;
            appNames.put(pkg, name);
        }
        return name;
    }

    public synchronized void removePackageInfo(String pkg) {
        packages.remove(pkg);
        appNames.remove(pkg);
    }

    public synchronized void addPackageInfo(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            packages.put(pkg, info);
            appNames.put(pkg, info.applicationInfo.loadLabel(pm).toString());
        } catch (PackageManager.NameNotFoundException e) {
            // removed again before the broadcast arrived
        }
    }

    private void loadIfNeeded(boolean refresh) {
        if (loaded && !refresh) {
            return;
        }
        packages.clear();
        for (PackageInfo info : ApplicationEx.getInstance().getPackageManager().getInstalledPackages(0)) {
            packages.put(info.packageName, info);
        }
        loaded = true;
    }
}
