// Stand-in for the battery statistics library (not served): figures from BatteryManager, the sticky battery intent and usage stats.
package com.batterystats.core;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.batterystats.model.AppPowerInfo;
import com.batterystats.model.AppUsage;
import com.batterystats.model.DrainInfo;
import com.batterystats.model.PowerStatsData;
import com.batterystats.model.StatsData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Apps share the battery by their time in the foreground (usage stats): since the last unplug for
 * getStatsData, over the last hour for the real-time readings, whose totals come from the battery's
 * current and voltage. Without usage access the app lists stay empty.
 * An app that draws over DRAIN_FAST_MW on battery drains fast; it is reported once, when it starts
 * to, and none is reported within an hour after the user opened a report.
 */
public class StatsManager {
    private static final long TICK_MS = 3000L;
    private static final long HOUR_MS = 60 * 60 * 1000L;
    private static final double DRAIN_FAST_MW = 1000;

    private static StatsManager instance;
    private final Context context;
    private final Handler handler;
    private final List<RealTimeStatsListener> listeners = new CopyOnWriteArrayList<>();
    private volatile BatteryUsageListener usageListener;
    private volatile PowerStatsData realTimeData = new PowerStatsData();
    private volatile boolean statsStarted;
    private volatile boolean realTimeStarted;
    private volatile boolean powerSave;
    private volatile long unplugTime;
    private volatile long clickNotifyTime;
    private long lastTick;
    private double drainMah;
    private String drainingPackage;

    private StatsManager(Context context) {
        this.context = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("battery-stats");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized StatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatsManager(context);
        }
        return instance;
    }

    /** Follows unplugging, the start of getStatsData's window. */
    public synchronized void startStats() {
        if (statsStarted) {
            return;
        }
        statsStarted = true;
        context.registerReceiver(new BroadcastReceiver() {
            private boolean plugged;

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean nowPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                if (plugged && !nowPlugged) {
                    unplugTime = System.currentTimeMillis();
                }
                plugged = nowPlugged;
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), null, handler);
    }

    /** Screen off: no real-time readings. */
    public void enterPowerSaveStatus() {
        powerSave = true;
        handler.removeCallbacks(tick);
    }

    public void exitPowerSaveStatus() {
        powerSave = false;
        if (realTimeStarted) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    /** Shares since the last unplug (or of the last day when no unplug was seen), highest first. */
    public StatsData getStatsData() {
        StatsData data = new StatsData();
        long now = System.currentTimeMillis();
        Map<String, Long> times = foregroundTimes(unplugTime > 0 ? unplugTime : now - 24 * HOUR_MS);
        long sum = 0;
        for (long time : times.values()) {
            sum += time;
        }
        for (Map.Entry<String, Long> entry : times.entrySet()) {
            AppUsage usage = new AppUsage();
            usage.packageName = entry.getKey();
            usage.percent = (double) entry.getValue() / sum;
            data.appUsages.add(usage);
        }
        Collections.sort(data.appUsages, (a, b) -> Double.compare(b.percent, a.percent));
        data.updateTime = now;
        return data;
    }

    public synchronized void startRealTimeStats() {
        if (!realTimeStarted) {
            realTimeStarted = true;
            handler.post(() -> {
                lastTick = 0;
                drainMah = 0;
            });
            handler.post(tick);
        }
    }

    public synchronized void stopRealTimeStats() {
        realTimeStarted = false;
        handler.removeCallbacks(tick);
    }

    public void addRealTimeStatsListener(RealTimeStatsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeRealTimeStatsListener(RealTimeStatsListener listener) {
        listeners.remove(listener);
    }

    public void setBatteryUsageListener(BatteryUsageListener listener) {
        usageListener = listener;
    }

    /** A copy of the last reading (empty before the first one). */
    public PowerStatsData getRealTimeStatsData() {
        PowerStatsData last = realTimeData;
        PowerStatsData copy = new PowerStatsData();
        copy.appList.addAll(last.appList);
        copy.totalPower = last.totalPower;
        copy.totalDrain = last.totalDrain;
        return copy;
    }

    /** The user opened a drain-fast report. */
    public void markClickNotifyTime() {
        clickNotifyTime = System.currentTimeMillis();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            double currentMa = BatteryUtils.currentMilliAmps(context);
            double volts = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0;
            drainMah += lastTick == 0 ? 0 : currentMa * (now - lastTick) / HOUR_MS;
            lastTick = now;
            PowerStatsData data = new PowerStatsData();
            data.totalPower = currentMa * volts;
            data.totalDrain = drainMah;
            Map<String, Long> times = foregroundTimes(System.currentTimeMillis() - HOUR_MS);
            long sum = 0;
            for (long time : times.values()) {
                sum += time;
            }
            for (Map.Entry<String, Long> entry : times.entrySet()) {
                AppPowerInfo info = new AppPowerInfo();
                info.packageName = entry.getKey();
                info.power = data.totalPower * entry.getValue() / sum;
                info.drain = data.totalDrain * entry.getValue() / sum;
                data.appList.add(info);
            }
            Collections.sort(data.appList, (a, b) -> Double.compare(b.power, a.power));
            realTimeData = data;
            checkDrainFast(data, battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
            for (RealTimeStatsListener listener : listeners) {
                listener.onRealTimeStatsDataUpdated(data);
            }
            if (realTimeStarted && !powerSave) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private void checkDrainFast(PowerStatsData data, boolean charging) {
        AppPowerInfo top = null;
        for (AppPowerInfo info : data.appList) {
            if (!info.packageName.equals(context.getPackageName())) {
                top = info;
                break;
            }
        }
        String fast = !charging && top != null && top.power >= DRAIN_FAST_MW ? top.packageName : null;
        BatteryUsageListener listener = usageListener;
        if (fast != null && !fast.equals(drainingPackage) && listener != null
                && System.currentTimeMillis() - clickNotifyTime >= HOUR_MS) {
            listener.onBatteryDrainFast(new DrainInfo(fast));
        }
        drainingPackage = fast;
    }

    /** Foreground ms per package from the given time until now; apps never in front are left out. */
    private Map<String, Long> foregroundTimes(long from) {
        Map<String, Long> times = new HashMap<>();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, from, System.currentTimeMillis());
        for (int i = 0; stats != null && i < stats.size(); i++) {
            long time = stats.get(i).getTotalTimeInForeground();
            if (time > 0) {
                Long old = times.get(stats.get(i).getPackageName());
                times.put(stats.get(i).getPackageName(), old == null ? time : old + time);
            }
        }
        return times;
    }
}
