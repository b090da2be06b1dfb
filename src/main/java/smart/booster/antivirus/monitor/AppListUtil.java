/*
 * Builds the list of user-installed packages from InstalledAppsProvider, dropping any package
 * named in InstalledPackageFilter.unlistedSystemPackages and any flagged as a system app. A
 * RuntimeException is retried after a 100 ms pause, up to three attempts in all, and if every
 * attempt fails the caller gets an empty list instead of an exception.
 */
package smart.booster.antivirus.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.whitelist.InstalledPackageFilter;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.InstalledAppsProvider;

public class AppListUtil {
    public static List<PackageInfo> getLocalAppsPkgInfo(Context context) {
        List<String> whitelist = InstalledPackageFilter.unlistedSystemPackages;
        int retryTime = 0;
        // Each attempt starts a fresh list, so a failure halfway through never carries a partial
        // result into the next attempt.
        while (retryTime < 3) {
            try {
                List<PackageInfo> packages = new ArrayList<PackageInfo>();

                List<PackageInfo> installedPackages = InstalledAppsProvider.getInstance().getPackageInfoList(false);

                for(PackageInfo packageInfo: installedPackages) {
                    if (whitelist.contains(packageInfo.packageName)) {

                    } else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {

                    } else {
                        packages.add(packageInfo);
                    }
                }

                Logger.d("Sample", "=> Total installed packages: " + packages.size());

                return packages;
            } catch (RuntimeException r) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            retryTime++;
        }
        return new ArrayList<PackageInfo>();
    }
}
