/*
 * Runs a virus scan as a ScanAction. run builds one entry per app that AppInfoManager lists and
 * scores the entries with cacheCheck. Entries scored -1 go to cloudScan, and every score from
 * either pass goes through addProblem, which keeps only the kinds selected by type.
 * getResponseResult reports a start text while the scan runs; at the end it reports the finish
 * text, with ok true only when no problem was kept.
 */
package smart.booster.antivirus.scan;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.AppInfoManager;
import smart.booster.antivirus.model.pojo.CheckResult;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.util.Logger;

/**
 * Scans the installed non-system apps. type bit 4 keeps viruses (score 8 and above), bit 32 keeps
 * suspected malware (score 7); 36 keeps both.
 */
public class VirusScanAction extends ScanAction {

    /**
     * Filled by addProblem during run, then handed as resultData itself, not as a copy.
     */
    private ArrayList<SecurityProblemInfo> problems = new ArrayList<>();
    /**
     * Bit mask of the problem kinds to keep; addProblem tests bits 4 and 32.
     */
    private int type;
    private com.c.a.a.a_2 scanner;

    public VirusScanAction(ScanListener listener, int type) {
        super(listener);
        // Truncated to whole seconds, giving 6000 to 9000 ms.
        minDuration = (long) (6 + 4 * Math.random()) * 1000;
        action = ActionType.ACTION_VIRUS;
        // The whole scan, including the cloud round trip, has sixty seconds before the timeout.
        timeout = 60 * 1000;
        this.type = type;
        scanner = new com.c.a.a.a_2.a_3()
                .setContext(ApplicationEx.getInstance())
                .setRegion(com.c.a.b.g.INTL)
                .setConnectionTimeout(3000)
                .setSocketTimeout(5000)
                .setToken("1111")
                .setDeviceId("f6f6c36c707gc25g")
                .setVerbose(1)
                .build();
    }

    @Override
    protected CheckResult getResponseResult() {
        CheckResult result = new CheckResult();
        switch (state) {
            case 1:
            case 2:
                result.resultName = ResourceUtil.getString(R.string.virus_scan_start);
                break;
            case 3:
            case 4:
                result.resultName = ResourceUtil.getString(R.string.virus_scan_finish);
                // ok is true only when no score passed addProblem's filter for the selected bits.
                result.ok = problems.isEmpty();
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

            List<com.c.a.b.f> pkgInfos = new ArrayList<>();
            // Null entries and packages without applicationInfo are skipped, so pkgInfos can be
            // shorter than the list.
            for (PackageInfo info : AppInfoManager.getInstance().getPackageListToScan(true)) {
                if (info != null && info.applicationInfo != null) {
                    pkgInfos.add(scanner.populatePkgInfo(info.packageName, info.applicationInfo.publicSourceDir));
                }
            }
            // The timeout may already have reported an error.
            if (state == 4) {
                return;
            }

            // Results are matched to pkgInfos by index; -1 needs the cloud scan.
            com.c.a.a.f cacheResult = scanner.cacheCheck(pkgInfos);
            ArrayList<com.c.a.b.f> leftPkgList = new ArrayList<>();
            for (int i = 0; i < cacheResult.getList().size(); i++) {
                com.c.a.b.b_2 res = cacheResult.getList().get(i);
                // Example: three apps scored 0, -1 and 8 send only the second to the cloud, and
                // the third becomes a problem when bit 4 is set.
                if (res.getScore() == -1) {
                    leftPkgList.add(pkgInfos.get(i));
                } else {
                    addProblem(res);
                }
            }

            // A failed cloud scan (offline) leaves the local results as they are.
            if (!leftPkgList.isEmpty()) {
                com.c.a.a.f cloudResult = scanner.cloudScan(leftPkgList);
                if (cloudResult.isSuccess()) {
                    for (com.c.a.b.b_2 res : cloudResult.getList()) {
                        addProblem(res);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // Does nothing once the timeout has reported an error.
            responseFinish();
        }
    }

    private void addProblem(com.c.a.b.b_2 res) {
        // With type 36, scores 9 and 7 are both kept; with type 4, only the 9 is kept. Scores
        // below 7, and score 7 without bit 32, add nothing.
        if (res.getScore() >= 8 && (type & 4) != 0) {
            problems.add(SecurityProblemInfo.createFromAppInfo(res, 100, 0));
        } else if (res.getScore() == 7 && (type & 32) != 0) {
            problems.add(SecurityProblemInfo.createFromAppInfo(res, 200, 5));
        }
    }
}
