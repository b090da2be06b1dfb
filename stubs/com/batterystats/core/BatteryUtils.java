// Stand-in for the battery statistics library (not served): battery time from BatteryManager's readings.
package com.batterystats.core;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryUtils {

    /** Minutes of use that percent % of a full charge gives at the present current; 0 when the phone does not say. */
    public static int availBatteryTime(Context context, int percent) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int chargeMicroAh = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        double currentMa = currentMilliAmps(context);
        if (chargeMicroAh <= 0 || level <= 0 || currentMa <= 0) {
            return 0;
        }
        // charge now (µAh) / (level / 100) / 1000 = full charge in mAh
        double capacityMah = chargeMicroAh / (10.0 * level);
        return (int) (capacityMah * percent / 100 / currentMa * 60);
    }

    /** Current through the battery now in mA, 0 when the phone does not say. */
    static double currentMilliAmps(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int microAmps = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        return microAmps == Integer.MIN_VALUE ? 0 : Math.abs(microAmps) / 1000.0;
    }
}
