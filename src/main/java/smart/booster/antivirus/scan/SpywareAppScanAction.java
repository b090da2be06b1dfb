/*
 * Checks installed apps with the scanner's LegitScan and reports each app whose verdict is not
 * GOOD as a problem. In quick mode nothing is scanned: run() passes straight through start, update
 * and finish, so ok is true and the problem list empty. In full mode the constructor starts a
 * background fill of the package list, and run() reports start and update at once, waits on the
 * latch for the fill, then scans.
 */
package smart.booster.antivirus.scan;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.AppInfoManager;
import smart.booster.antivirus.model.pojo.CheckResult;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.thread.TaskScheduler;

public class SpywareAppScanAction extends ScanAction {

    private ArrayList<SecurityProblemInfo> problems = new ArrayList<>();
    private boolean quick;
    private boolean safe = true;
    private com.c.a.a.a_2 scanner;
    private List<com.c.a.b.f> pkgInfos = new ArrayList<>();
    private List<PackageInfo> packages = new ArrayList<>();
    private final CountDownLatch packagesFilled = new CountDownLatch(1);

    public SpywareAppScanAction(ScanListener listener, boolean quick) {
        super(listener);
        // Cast before multiply: quick gives 3000 or 4000 ms, full gives 15000 or 16000 ms.
        minDuration = (long) ((quick ? 3 : 15) + 2 * Math.random()) * 1000;
        timeout = quick ? 10 * 1000 : 60 * 1000;
        action = ActionType.ACTION_SPITE_APP;
        this.quick = quick;

        scanner = new com.c.a.a.a_2.a_3()
                .setContext(ApplicationEx.getInstance())
                .setRegion(com.c.a.b.g.INTL)
                .setConnectionTimeout(3000)
                .setSocketTimeout(5000)
                .setToken("1111")
                .setDeviceId("f6f6c36c707gc25g")
                .setVerbose(1)
                .build();

        // Full scans fill packages on a background thread. run() waits for the fill, then reads
        // the list under the same lock.
        if (!quick) {
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (packages) {
                            packages.addAll(AppInfoManager.getInstance().getPackageListToScan(true));
                        }
                    } finally {
                        // Counting down in finally releases run() even if the package lookup
                        // throws, leaving the list empty instead of blocking it forever.
                        packagesFilled.countDown();
                    }
                }
            });
        }
    }

    @Override
    protected CheckResult getResponseResult() {
        CheckResult result = new CheckResult();
        switch (state) {
            case 1:
            case 2:
                result.resultName = ResourceUtil.getString(R.string.sham_app_check_start);
                break;
            case 3:
            case 4:
                result.resultName = ResourceUtil.getString(R.string.sham_app_check_finish);
                result.ok = safe;
                result.resultData = problems;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void run() {
        if (quick) {
            responseStart();
            responseUpdated();
            // responseFinish delays the finish callback to minDuration, so even this instant pass
            // finishes 3 to 4 seconds after start.
            responseFinish();
            return;
        }
        try {
            responseStart();
            responseUpdated();

            com.c.a.a.c_2 localResult;  //本地扫描结果

            // Start and update are already reported, so the listener sees the scan running while
            // this waits; an interrupt lands in the catch and still ends in finish.
            packagesFilled.await();
            synchronized (packages) {
                pkgInfos.clear();
                for (PackageInfo info : packages) {
                    if (info != null && info.applicationInfo != null) {
                        com.c.a.b.f pkgInfo = scanner.populatePkgInfo(
                                info.packageName,
                                info.applicationInfo.publicSourceDir);
                        pkgInfos.add(pkgInfo);
                    }
                }
            }
            localResult = scanner.LegitScan(pkgInfos);
            // State 4 means the timeout already reported an error; returning leaves only the
            // ignored responseFinish in finally.
            if (state == 4) {
                return;
            }

            if (cancelled.get()) {
                //扫描已取消，直接结束
                responseFinish();
                return;
            }

            for (com.c.a.b.c_2 result : localResult.getAppLegitList()) {
                // Any verdict other than GOOD, not one specific bad value, marks the scan as not
                // ok.
                if (result.getLegitState() != com.c.a.b.e.GOOD) {
                    safe = false;
                    problems.add(SecurityProblemInfo.createFromAppInfo(result, 200, 5));
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            responseFinish();
        }
    }
}
