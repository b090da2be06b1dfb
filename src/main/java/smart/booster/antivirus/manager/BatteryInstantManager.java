/*
 * Shares one real-time battery statistics session among several callers. Each caller registers
 * itself in startRealTimeStats. The first registration attaches this class's two listeners to
 * StatsManager and starts it. stopRealTimeStats stops it once no caller remains. While the session
 * runs, per-app power data is logged and posted on the EventBus as a PowerStatsHolder, and
 * fast-drain reports become a notification.
 */
package smart.booster.antivirus.manager;

import com.batterystats.model.DrainInfo;
import com.batterystats.model.PowerStatsData;
import com.batterystats.model.AppPowerInfo;
import com.batterystats.core.BatteryUsageListener;
import com.batterystats.core.RealTimeStatsListener;
import com.batterystats.core.StatsManager;

import java.util.concurrent.ConcurrentHashMap;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.holder.PowerStatsHolder;
import de.greenrobot.event.EventBus;

public class BatteryInstantManager {

    private static BatteryInstantManager instance;
    /**
     * Registered callers keyed by hashCode; the value is always 1 and only the key count matters.
     * Two callers with equal hash codes count as one.
     */
    private ConcurrentHashMap<Integer, Integer> ownerHashes = new ConcurrentHashMap<>();
    private RealTimeStatsListener realTimeStatsListener = new RealTimeStatsListener() {
        @Override
        public void onRealTimeStatsDataUpdated(PowerStatsData data) {
            for (AppPowerInfo app : data.appList) {
                Logger.d("instant", app.packageName + ", " + app.power + ", " + app.drain);
            }
            // Subscribers receive the whole data object, not only the logged fields.
            EventBus.getDefault().post(new PowerStatsHolder(data));
        }
    };
    private BatteryUsageListener batteryUsageListener = new BatteryUsageListener() {
        @Override
        public void onBatteryDrainFast(DrainInfo drainInfo) {
            Logger.d("instant", "Drain Fast: " + drainInfo.value);
            NotificationHelper.getInstance().sendBatteryDrainFastNotification(drainInfo.value);
        }
    };

    private BatteryInstantManager() {
    }

    public static BatteryInstantManager getInstance() {
        // Locks on the StatsManager class, which is shared with any other code that synchronizes on
        // it.
        synchronized (StatsManager.class) {
            if (instance == null) {
                instance = new BatteryInstantManager();
            }
        }
        return instance;
    }

    public void startRealTimeStats(Object caller) {
        int hash = caller.hashCode();
        if (!ownerHashes.containsKey(hash)) {
            ownerHashes.put(hash, 1);
        }
        Logger.d("BatteryInstantManager", "startRealTimeStats: " + ownerHashes.size());
        // Size 1 right after adding means this is the first caller. A repeated call from that same
        // caller also passes, since the size stays 1, and runs the start sequence again.
        if (ownerHashes.size() <= 1) {
            StatsManager statsManager = StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext());
            statsManager.addRealTimeStatsListener(realTimeStatsListener);
            statsManager.setBatteryUsageListener(batteryUsageListener);
            statsManager.startRealTimeStats();
            Logger.d("BatteryInstantManager", "startRealTimeStats internal start");
        }
    }

    public void stopRealTimeStats(Object caller) {
        int hash = caller.hashCode();
        if (ownerHashes.containsKey(hash)) {
            ownerHashes.remove(hash);
        }
        Logger.d("BatteryInstantManager", "stopRealTimeStats: " + ownerHashes.size());
        // Stops when the last caller leaves. A stop from an unregistered caller while the set is
        // already empty runs the stop sequence again.
        if (ownerHashes.size() <= 0) {
            StatsManager statsManager = StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext());
            statsManager.stopRealTimeStats();
            statsManager.removeRealTimeStatsListener(realTimeStatsListener);
            Logger.d("BatteryInstantManager", "stopRealTimeStats internal stop");
        }
    }
}
