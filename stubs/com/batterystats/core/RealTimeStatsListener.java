// Stand-in for the battery statistics library (not served): receives each real-time reading.
package com.batterystats.core;

import com.batterystats.model.PowerStatsData;

public interface RealTimeStatsListener {
    void onRealTimeStatsDataUpdated(PowerStatsData data);
}
