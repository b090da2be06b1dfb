// Stand-in for the battery statistics library (not served): one app's part of a real-time reading.
package com.batterystats.model;

public class AppPowerInfo {
    public String packageName;
    /** mW. */
    public double power;
    /** mAh. */
    public double drain;
}
