// Stand-in for the virus engine (not served): the legit verdict on one package.
package com.c.a.b;

import com.cloudscan.sdk.model.LegitState;
import com.cloudscan.sdk.model.ScanResult2;

public class c_2 extends ScanResult2 {
    public c_2(f info, LegitState state) {
        super(info);
        this.legitState = state;
    }
}
