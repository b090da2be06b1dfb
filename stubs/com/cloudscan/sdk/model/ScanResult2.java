// Stand-in for the cloud-scan SDK model (not served): the verdict on one scanned package.
package com.cloudscan.sdk.model;

import com.scan.engine.model.PkgScanInfo;

public class ScanResult2 {
    private final String packageName;
    private final String apkPath;
    private final String md5;
    protected int score;
    protected String virusNameInCloud = "";
    protected String category = "";
    protected String[] summary = new String[0];
    protected LegitState legitState = LegitState.GOOD;

    public ScanResult2(PkgScanInfo info) {
        packageName = info.packageName;
        apkPath = info.apkPath;
        md5 = info.md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * -1 unknown (needs the cloud), 0..6 safe, 7 suspected, 8 and above virus.
     */
    public int getScore() {
        return score;
    }

    public String getVirusNameInCloud() {
        return virusNameInCloud;
    }

    public String getCategory() {
        return category;
    }

    public String[] getSummary() {
        return summary;
    }

    public LegitState getLegitState() {
        return legitState;
    }
}
