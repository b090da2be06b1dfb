/*
 * Runnable that, while holding the installedPackages lock, appends the packages AppInfoManager
 * lists for scanning and rebuilds scannedPackages by passing each package's name and public source
 * path to pkgInfoPopulator. It then calls UploadScanResultManager.onAppInfoLoaded outside the
 * lock.
 */
package smart.booster.antivirus.manager;

import android.content.pm.PackageInfo;

import com.scan.engine.model.PkgScanInfo;

import smart.booster.antivirus.util.Logger;

final class AppInfoLoadTask implements Runnable {
    @Override
    public void run() {
        synchronized (UploadScanResultManager.installedPackages) {
            Logger.d("UploadScanResultManager", "start load app info");
            // installedPackages is not cleared first, so entries from an earlier run stay and are
            // populated again below.
            UploadScanResultManager.installedPackages.addAll(AppInfoManager.getInstance().getPackageListToScan(true));

            UploadScanResultManager.scannedPackages.clear();
            for (PackageInfo info : UploadScanResultManager.installedPackages) {
                // publicSourceDir comes from applicationInfo, so entries without it are skipped.
                if (info == null || info.applicationInfo == null) {
                    continue;
                }

                // A package that fails to populate is left out, and the loop goes on with the next
                // one.
                try {
                    PkgScanInfo scanInfo = UploadScanResultManager.pkgInfoPopulator.populatePkgInfo(
                            info.packageName,
                            info.applicationInfo.publicSourceDir);
                    UploadScanResultManager.scannedPackages.add(scanInfo);
                } catch (Exception e) {
                }
            }
            Logger.d("UploadScanResultManager", "end load app info");
        }

        // Called after the synchronized block, so the callback runs without holding the list lock.
        UploadScanResultManager.onAppInfoLoaded();
    }
}
