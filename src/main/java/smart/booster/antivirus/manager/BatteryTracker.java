/*
 * Keeps the latest battery level in a process-wide singleton. The constructor reads the battery
 * capacity once and subscribes to the EventBus. Each BatteryInfo event, delivered on a background
 * thread, stores the new percentage and derives the current charge from it. Callers read the
 * percentage through availBatteryPercent, which creates the instance on first use and returns 0
 * until the first event arrives.
 */
package smart.booster.antivirus.manager;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.holder.BatteryInfo;
import smart.booster.antivirus.monitor.BatteryUtils;

public class BatteryTracker {
    private static BatteryTracker instance;

    private int batteryPercent;
    private double currentCharge;
    private static double batteryCapacity;

    private BatteryTracker() {
        Logger.d("battery", "before init -----");
        batteryCapacity = BatteryUtils.getBatteryCapacity(ApplicationEx.getInstance()
                .getApplicationContext());
        EventBus.getDefault().register(this);
        Logger.d("battery", "init -----");
    }

    public static BatteryTracker getInstance() {
        // The null check and construction both run under one lock, so concurrent first calls build
        // only one instance.
        synchronized (com.a.b.c_2.class) {
            if (instance == null)
                instance = new BatteryTracker();
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void onEventBackgroundThread(BatteryInfo event) {
        batteryPercent = event.batteryPercent();
        // Charge is percent times capacity divided by 100, computed in double; for example, 40
        // percent of a capacity of 3000 gives 1200.0.
        currentCharge = batteryPercent * batteryCapacity / 100;

        Logger.d("battery", "avail: " + batteryPercent);

    }

    public static int availBatteryPercent() {
        return getInstance().batteryPercent;
    }

}
