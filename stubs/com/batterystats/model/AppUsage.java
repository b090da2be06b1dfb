// Stand-in for the battery statistics library (not served): one app's share of battery use.
package com.batterystats.model;

public class AppUsage {
    public String packageName;
    /** Fraction 0..1 of the battery used in the stats window. */
    public double percent;
}
