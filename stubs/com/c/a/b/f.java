// Stand-in for the virus engine (not served): the package record the engine scans.
package com.c.a.b;

import com.scan.engine.model.PkgScanInfo;

public class f extends PkgScanInfo {
}
