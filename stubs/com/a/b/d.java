// Stand-in for the charging-protect library (not served): the app turns its protection off, so it shows nothing.
package com.a.b;

import android.content.Context;

import java.util.List;

public class d {
    private static d instance;

    private d() {
    }

    public static synchronized d getInstance(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /**
     * The library would watch charging for the given packages and show its screen while
     * host.isBatteryProtectEnable() is true; the app always answers false, so nothing is started.
     */
    public void init(List<String> scanPackages, List<String> allPackages, e host) {
    }
}
