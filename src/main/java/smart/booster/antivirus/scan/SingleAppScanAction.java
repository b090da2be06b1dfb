/*
 * Scans one installed app with the scanner and reports an ok flag and a problem list through the
 * ScanAction states. The constructor resolves the package's PackageInfo; run() turns it into the
 * scanner's package data, checks the local cache first, and sends only entries scored -1 there to
 * a cloud scan. Scores of 8 or more and of exactly 7 become problems; any other score counts as
 * clean.
 */
package smart.booster.antivirus.scan;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.pojo.CheckResult;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;

public class SingleAppScanAction extends ScanAction {

    private List<SecurityProblemInfo> problems = new ArrayList<>();
    private boolean safe = true;
    private String packageName;
    private com.c.a.a.a_2 scanner;
    private List<com.c.a.b.f> pkgInfos = new ArrayList<>();
    private List<PackageInfo> packages = new ArrayList<>();

    public SingleAppScanAction(ScanListener listener, String packageName) {
        super(listener);
        // The cast applies before the multiply, so the value is whole seconds from 5000 to 9000
        // ms: a random 0.73 gives 8.65, cut to 8, then 8000.
        minDuration = (long) (5 + 5 * Math.random()) * 1000;
        action = ActionType.ACTION_VIRUS;
        timeout = 60 * 1000;
        this.packageName = packageName;
        scanner = new com.c.a.a.a_2.a_3()
                .setContext(ApplicationEx.getInstance())
                .setRegion(com.c.a.b.g.INTL)
                .setConnectionTimeout(3000)
                .setSocketTimeout(5000)
                .setToken("1111")
                .setDeviceId("f6f6c36c707gc25g")
                .setVerbose(1)
                .build();
        try {
            packages.add(context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected CheckResult getResponseResult() {
        CheckResult result = new CheckResult();
        // States 1 and 2 share the start text; 3 and 4 also carry the result, and resultData is
        // the same problems list object, not a copy.
        switch (state) {
            case 1:
                result.resultName = String.format(ResourceUtil.getString(R.string.single_app_scan_start),
                        PackageUtil.getNameByPackage(packageName));
                break;
            case 2:
                result.resultName = String.format(ResourceUtil.getString(R.string.single_app_scan_start),
                        PackageUtil.getNameByPackage(packageName));
                break;
            case 3:
            case 4:
                result.resultName = String.format(ResourceUtil.getString(R.string.single_app_scan_finish),
                        PackageUtil.getNameByPackage(packageName));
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
        try {
            responseStart();
            responseUpdated();

            if (cancelled.get()) {
                // The return still passes through finally, so a cancelled scan reports finish with
                // no problems.
                return;
            }

            com.c.a.a.f cacheResult;  //缓存扫描结果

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
            // State 4 means the timeout already reported an error on the UI thread; the finally
            // block's responseFinish is then ignored.
            if (state == 4) {
                return;
            }

            cacheResult = scanner.cacheCheck(pkgInfos);

            //cacheCheck中score等于-1需要进一步扫描的进行联网扫描。
            ArrayList<com.c.a.b.f> leftPkgList = new ArrayList<>();

            for (int i = 0; i < cacheResult.getList().size(); i++) {
                // Results are matched to pkgInfos by index, so cacheCheck has to return them in
                // the same order and count as its input.
                com.c.a.b.b_2 res = cacheResult.getList().get(i);
                if (res.getScore() >= 8) {
                    //病毒安全等级大于等于8，作为病毒数据进行显示
                    safe = false;
                    problems.add(SecurityProblemInfo.createFromAppInfo(res, 100, 0));
                } else if (res.getScore() == 7) {
                    //病毒安全等级为7，作为误报疑似病毒处理
                    safe = false; problems.add(SecurityProblemInfo.createFromAppInfo(res, 200, 5));
                } else if (res.getScore() == -1) {
                    //需要进一步扫描作为-1的数据进行联网扫描
                    leftPkgList.add(pkgInfos.get(i));
                }
            }

            if (!leftPkgList.isEmpty()) {
                //对需要进一步确认的应用进行联网扫描
                com.c.a.a.f cloudResult = scanner.cloudScan(leftPkgList);  //联网扫描结果
                // On failure responseError sends an error result that still carries any cache
                // findings; the later responseFinish in finally is ignored since state is 4.
                if (cloudResult.isSuccess()) {
                    //遍历云端的扫描结果。
                    for (int i = 0; i < cloudResult.getList().size(); i++) {
                        com.c.a.b.b_2 res = cloudResult.getList().get(i);
                        if (res.getScore() >= 8) {
                            //病毒安全等级大于等于8，作为病毒数据进行显示
                            safe = false;
                            problems.add(SecurityProblemInfo.createFromAppInfo(res, 100, 0));
                        } else if (res.getScore() == 7) {
                            //病毒安全等级为7，作为误报疑似病毒处理
                            safe = false;
                            problems.add(SecurityProblemInfo.createFromAppInfo(res, 200, 5));
                        }
                    }
                } else {
                    //联网扫描失败。
                    responseError();
                    return;
                }
            }

            // Only the first of this call and the one in finally has effect; the second sees state
            // 3 and does nothing.
            if (cancelled.get()) {
                //取消扫描
                responseFinish();
            }
        } catch (Exception e) {
            // An exception is only logged; finally still reports finish with whatever was found
            // before it.
            Logger.error(e);
        } finally {
            responseFinish();
        }
    }
}
