// Stand-in for the battery statistics library (not served): one real-time reading of the whole phone and per app.
package com.batterystats.model;

import java.util.ArrayList;

public class PowerStatsData {
    /** Highest power first. */
    public ArrayList<AppPowerInfo> appList = new ArrayList<>();
    /** mW drawn now. */
    public double totalPower;
    /** mAh drawn since the real-time stats started. */
    public double totalDrain;
}
