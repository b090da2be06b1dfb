// Stand-in for the scan engine's populator (not served); the engine com.c.a.a.a_2 is one.
package com.scan.engine.populator;

import com.scan.engine.model.PkgScanInfo;

public interface PkgInfoPopulator {
    PkgScanInfo populatePkgInfo(String packageName, String apkPath);
}
