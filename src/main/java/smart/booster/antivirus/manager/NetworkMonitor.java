/*
 * Derives per-app and total network speeds from the snapshots a shared sampler posts as ItemHolder
 * events. startMonitor and stopMonitor switch the sampler and the running flag; each snapshot that
 * arrives while running is compared with the previous one under the object's lock. The results are
 * posted after the lock is released: always an EntryList, and an EntryHolder when a new heavy user
 * is found. getShowList and getTotalNetworkSpeedString read the latest results under the same
 * lock.
 */
package smart.booster.antivirus.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.model.holder.EntryHolder;
import smart.booster.antivirus.model.holder.EntryList;
import smart.booster.antivirus.model.holder.ItemHolder;
import smart.booster.antivirus.model.pojo.AppEntry;
import smart.booster.antivirus.model.pojo.TrafficSample;
import smart.booster.antivirus.model.pojo.TrafficSnapshot;
import smart.booster.antivirus.monitor.SpeedFormatter;

/**
 * Turns the shared sampler's byte counters into per-app speeds while started. Each sample posts
 * an EntryList (AppEntry.downSpeed and AppEntry.upSpeed in bytes per second, fastest
 * first); an app that starts using HIGH_USE_SPEED or more posts one EntryHolder.
 */
public class NetworkMonitor {
    /**
     * Created lazily with double-checked locking, so one instance owns the EventBus registration.
     */
    private static NetworkMonitor instance;

    /**
     * Download plus upload, in bytes per second.
     */
    private static final long HIGH_USE_SPEED = 1024 * 1024;

    /**
     * When false, incoming snapshots are dropped at once.
     */
    private boolean running;
    /**
     * The previous snapshot; null before the first sample after a start, so that sample only
     * becomes the baseline.
     */
    private TrafficSnapshot lastStats;
    private ArrayList<AppEntry> showList = new ArrayList<>();
    private long totalDownSpeed;
    private long totalUpSpeed;
    /**
     * The app already reported in the current high-use episode, or null.
     */
    private String highUsePackage;

    private NetworkMonitor() {
        // Registered once, at creation; while stopped, the running check in
        // onEventBackgroundThread ignores samples.
        EventBus.getDefault().register(this);
    }

    public static NetworkMonitor instance() {
        if (null == instance) {
            synchronized (NetworkMonitor.class) {
                if (null == instance) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Calling it again while started has no effect.
     */
    public synchronized void startMonitor() {
        if (!running) {
            running = true;
            // The flag pairs each sampler start with one stop, however often either method is
            // called.
            SampleManager.instance().start();
        }
    }

    public synchronized void stopMonitor() {
        if (running) {
            running = false;
            SampleManager.instance().stop();
            lastStats = null;
            // A new list rather than clear, so a list already handed out in an earlier EntryList
            // is left unchanged.
            showList = new ArrayList<>();
            totalDownSpeed = totalUpSpeed = 0;
            highUsePackage = null;
        }
    }

    /**
     * A copy of the latest speeds; empty before the second sample.
     */
    public synchronized ArrayList<AppEntry> getShowList() {
        return new ArrayList<>(showList);
    }

    /**
     * {download, upload} of the whole device, e.g. {"12KB/s", "1.2KB/s"}.
     */
    public synchronized String[] getTotalNetworkSpeedString() {
        return new String[]{SpeedFormatter.speedToString(totalDownSpeed), SpeedFormatter.speedToString(totalUpSpeed)};
    }

    public void onEventBackgroundThread(ItemHolder holder) {
        EntryList entryList;
        AppEntry highUse = null;
        synchronized (this) {
            if (!running) {
                return;
            }
            TrafficSnapshot stats = holder.item;
            // On the first sample there is nothing to compare, so the EntryList posted below
            // carries the empty list.
            if (lastStats != null) {
                long duration = stats.durationMillis;
                Map<String, TrafficSample> previous = new HashMap<>();
                for (TrafficSample sample : lastStats.samples) {
                    previous.put(sample.name, sample);
                }
                ArrayList<AppEntry> list = new ArrayList<>();
                for (TrafficSample sample : stats.samples) {
                    TrafficSample before = previous.get(sample.name);
                    // An app absent from the previous snapshot gets its first speed on its second
                    // sample.
                    if (before == null) {
                        continue;
                    }
                    // A counter that went backwards counts as 0 bytes; e.g. rx going from
                    // 5,000,000 to 5,512,000 passes 512,000 bytes and the snapshot duration to
                    // bytesPerSecondSpeed.
                    long down = SpeedFormatter.bytesPerSecondSpeed(Math.max(0, sample.rxBytes - before.rxBytes), duration);
                    long up = SpeedFormatter.bytesPerSecondSpeed(Math.max(0, sample.txBytes - before.txBytes), duration);
                    // Idle apps are left out of the list.
                    if (down + up > 0) {
                        list.add(new AppEntry(sample.name, down, up));
                    }
                }
                Collections.sort(list, new Comparator<AppEntry>() {
                    @Override
                    public int compare(AppEntry l, AppEntry r) {
                        // Arguments are swapped, so the highest total download plus upload comes
                        // first.
                        return Long.compare(r.downSpeed + r.upSpeed, l.downSpeed + l.upSpeed);
                    }
                });
                showList = list;
                totalDownSpeed = SpeedFormatter.bytesPerSecondSpeed(Math.max(0, stats.totalRxBytes - lastStats.totalRxBytes), duration);
                totalUpSpeed = SpeedFormatter.bytesPerSecondSpeed(Math.max(0, stats.totalTxBytes - lastStats.totalTxBytes), duration);

                // One notice per app and episode: again only after its use has dropped.
                AppEntry top = list.isEmpty() ? null : list.get(0);
                // Example: an app at 1,048,576 bytes per second or more at the top is reported
                // once; while it stays there no repeat follows; another app reaching the top at
                // that rate is reported in turn; falling below clears the mark, so the same app
                // can be reported again.
                if (top != null && top.downSpeed + top.upSpeed >= HIGH_USE_SPEED) {
                    if (!top.name.equals(highUsePackage)) {
                        highUsePackage = top.name;
                        highUse = top;
                    }
                } else {
                    highUsePackage = null;
                }
            }
            lastStats = stats;
            // Built inside the lock so it holds the list that matches this sample.
            entryList = new EntryList(showList);
        }
        // Posting after the lock is released lets subscribers call back into getShowList without
        // blocking the next sample.
        EventBus.getDefault().post(entryList);
        if (highUse != null) {
            EventBus.getDefault().post(new EntryHolder(highUse));
        }
    }
}
