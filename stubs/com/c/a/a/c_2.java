// Stand-in for the virus engine (not served): the legit verdicts of one scan.
package com.c.a.a;

import java.util.List;

public class c_2 {
    private final List<com.c.a.b.c_2> appLegitList;

    public c_2(List<com.c.a.b.c_2> appLegitList) {
        this.appLegitList = appLegitList;
    }

    public List<com.c.a.b.c_2> getAppLegitList() {
        return appLegitList;
    }
}
