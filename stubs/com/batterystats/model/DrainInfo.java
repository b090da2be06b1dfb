// Stand-in for the battery statistics library (not served): names the app that drains the battery fast.
package com.batterystats.model;

public class DrainInfo {
    /** Package name. */
    public String value;

    public DrainInfo(String value) {
        this.value = value;
    }
}
