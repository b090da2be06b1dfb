// Stand-in for the battery statistics library (not served): told when one app drains the battery fast.
package com.batterystats.core;

import com.batterystats.model.DrainInfo;

public interface BatteryUsageListener {
    void onBatteryDrainFast(DrainInfo info);
}
