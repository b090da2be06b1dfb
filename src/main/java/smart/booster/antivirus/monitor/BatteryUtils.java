package smart.booster.antivirus.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;

/**
 * Battery figures from the sticky battery broadcast, BatteryManager and the power profile.
 */
public class BatteryUtils {
    /**
     * Used when the power profile gives no capacity.
     */
    private static final double DEFAULT_CAPACITY_MAH = 3000;
    /**
     * Used when the device reports no charging current: a common charger.
     */
    private static final int DEFAULT_CHARGE_CURRENT_MA = 1000;

    /**
     * Battery temperature in whole degrees Celsius; 0 when unknown.
     */
    public static int getDeviceTemperature(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }

    /**
     * Minutes that one percent of charge takes at the current charging current (a common
     * charger's when not charging or not reported).
     */
    public static long getChargingTimeForOnePercent(boolean charging) {
        Context context = ApplicationEx.getInstance();
        int current = charging ? currentMilliAmps(context) : 0;
        if (current <= 0) {
            current = DEFAULT_CHARGE_CURRENT_MA;
        }
        return Math.max(1, Math.round(getBatteryCapacity(context) / 100 / current * 60));
    }

    /**
     * Design capacity in mAh from the system's power profile.
     */
    public static double getBatteryCapacity(Context context) {
        try {
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            double capacity = (Double) profileClass.getMethod("getBatteryCapacity").invoke(profile);
            if (capacity > 0) {
                return capacity;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return DEFAULT_CAPACITY_MAH;
    }

    /**
     * The current now (microamperes, sign differs between devices) in mA; 0 when not reported.
     */
    private static int currentMilliAmps(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int microAmps = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        return microAmps == Integer.MIN_VALUE ? 0 : Math.abs(microAmps) / 1000;
    }
}
