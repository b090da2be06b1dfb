// Stand-in for the battery statistics library (not served): battery time from BatteryManager's readings.
package com.batterystats.core;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryUtils {
    /** Used when the phone reports no charge counter / no current. */
    private static final double TYPICAL_CAPACITY_MAH = 3000;
    private static final double TYPICAL_CURRENT_MA = 250;

    /** Minutes of use that percent % of a full charge gives at the present current. */
    public static int availBatteryTime(Context context, int percent) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int chargeMicroAh = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // charge now (µAh) / (level / 100) / 1000 = full charge in mAh
        double capacityMah = chargeMicroAh > 0 && level > 0 ? chargeMicroAh / (10.0 * level) : TYPICAL_CAPACITY_MAH;
        double currentMa = currentMilliAmps(context);
        return (int) (capacityMah * percent / 100 / (currentMa > 0 ? currentMa : TYPICAL_CURRENT_MA) * 60);
    }

    /** Current through the battery now in mA, 0 when the phone does not say. */
    static double currentMilliAmps(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int microAmps = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        if (microAmps == 0 || microAmps == Integer.MIN_VALUE) {
            microAmps = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        }
        return microAmps == Integer.MIN_VALUE ? 0 : Math.abs(microAmps) / 1000.0;
    }
}
