// Stand-in for the battery statistics library (not served): apps' shares of battery use since the last unplug.
package com.batterystats.model;

import java.util.ArrayList;

public class StatsData {
    /** Highest share first. */
    public ArrayList<AppUsage> appUsages = new ArrayList<>();
    /** When the figures were computed (epoch ms). */
    public long updateTime;
}
