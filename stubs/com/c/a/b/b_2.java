// Stand-in for the virus engine (not served): the virus verdict on one package.
package com.c.a.b;

import com.cloudscan.sdk.model.ScanResult2;

public class b_2 extends ScanResult2 {
    public b_2(f info, int score, String virusName, String category, String[] summary) {
        super(info);
        this.score = score;
        this.virusNameInCloud = virusName;
        this.category = category;
        this.summary = summary;
    }
}
