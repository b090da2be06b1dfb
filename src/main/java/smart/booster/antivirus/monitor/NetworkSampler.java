package smart.booster.antivirus.monitor;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.listener.DataListener;
import smart.booster.antivirus.model.pojo.TrafficSample;
import smart.booster.antivirus.model.pojo.TrafficSnapshot;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.util.StackTraceUtil;

/**
 * Samples network traffic per app on a schedule and pushes each sample to registered listeners.
 * start schedules a Timer whose thread runs sampleTraffic at once and then every samplePeriod
 * milliseconds. Each run records device-wide totals plus received and sent bytes for each eligible
 * installed package that requests INTERNET, then hands the snapshot to the listeners under lock.
 * Per-app counts come from TrafficStats for this app, or for any app when the security-patch check
 * is false, and from /proc/uid_stat otherwise. stop cancels the timer and also empties the
 * listener list.
 */
public class NetworkSampler {
    /**
     * Resolved once when the class loads, from the application singleton.
     */
    private static Context appContext = ApplicationEx.getInstance().getApplicationContext();

    private Timer timer;

    private ArrayList<DataListener> listeners = new ArrayList<>();
    private Object lock = new Object();

    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Milliseconds between samples; also stored as each snapshot's duration.
     */
    private long samplePeriod = 3000L;

    /**
     * Sampler name.
     */
    private String samplerName = "network_sampler";
    /**
     * Fixed at construction; when true, other packages' traffic is read from /proc/uid_stat.
     */
    private boolean securityPatched = false;
    private String ownPackage = "";

    public NetworkSampler(String samplerName) {
        ownPackage = ApplicationEx.getInstance().getPackageName();
        this.samplerName = samplerName;
        securityPatched = isSecurityPatchVersion();
    }

    private void dispatchSample(TrafficSnapshot stats) {
        // Listeners run on the timer thread while lock is held, so addListener and removeListener
        // wait until a dispatch finishes.
        synchronized (lock) {
            for (DataListener listener : listeners) {
                listener.updateData(stats);
            }
        }
    }

    private boolean isEligiblePackage(PackageInfo p) {
        // Before API 17 every package qualifies; from API 17 only packages whose FLAG_INSTALLED
        // bit is set.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || (p.applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) > 0;
    }

    /**
     * True on Android 6.0.1 and on releases above API 23; there the traffic of other
     * packages is read from the /proc/uid_stat files instead of TrafficStats.
     */
    private boolean isSecurityPatchVersion() {
        // For example, release "6.0.1" on API 23 gives true, "6.0" on API 23 gives false, and any
        // API 24 device gives true.
        if (Build.VERSION.RELEASE.equals("6.0.1") || Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Logger.d("sample", "isSecurityPatchVersion !");
            return true;
        }
        return false;
    }

    private long readUidTcpRcv(int uid) {
        String txt = "0";

        try {
            File root = new File("/proc/uid_stat/");
            String []s = root.list();
            // A directory that cannot be listed, or a uid with no entry, counts as zero bytes.
            if (null == s) {
                return Long.valueOf("0");
            }

            if (Arrays.asList(root.list()).contains(String.valueOf(uid))) {
                File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(uid));
                File uidActualFileReceived = new File(uidFileDir, "tcp_rcv");
                BufferedReader uidFileReader = new BufferedReader(new FileReader(uidActualFileReceived));
                // Received byte count of the uid.
                txt = uidFileReader.readLine();

                // An empty file yields null from readLine, which is treated as zero.
                if (txt == null) {
                    txt = "0";
                } else {
                    uidFileReader.close();
                }
            } else {
                return Long.valueOf("0");
            }
        } catch (Exception e) {
            Logger.error(e);
        } catch (Throwable e) {
            // Errors fall back to the value read so far.
        }

        return Long.valueOf(txt);
    }

    private long readUidTcpSnd(int uid) {
        String txt = "0";

        try {
            File root = new File("/proc/uid_stat/");
            if (Arrays.asList(root.list()).contains(String.valueOf(uid))) {
                File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(uid));
                File uidActualFileSent = new File(uidFileDir, "tcp_snd");
                BufferedReader uidFileReader = new BufferedReader(new FileReader(uidActualFileSent));
                // Sent byte count of the uid.
                txt = uidFileReader.readLine();
                if (txt == null) {
                    txt = "0";
                } else {
                    uidFileReader.close();
                }
            } else {
                return Long.valueOf("0");
            }
        } catch (Exception e) {
            Logger.error(e);
        } catch (Throwable e) {
            // Errors fall back to the value read so far.
        }

        return Long.valueOf(txt);
    }

    private boolean usesTrafficStats(String pkgName) {
        // The own package always uses TrafficStats; other packages use it only when
        // securityPatched is false. An empty ownPackage never matches.
        return (!TextUtils.isEmpty(ownPackage) && ownPackage.equals(pkgName)) || !securityPatched;
    }

    private long uidRxBytes(int uid, String packageName) {
        return usesTrafficStats(packageName) ? TrafficStats.getUidRxBytes(uid) : readUidTcpRcv(uid);
    }

    private long uidTxBytes(int uid, String packageName) {
        return usesTrafficStats(packageName) ? TrafficStats.getUidTxBytes(uid) : readUidTcpSnd(uid);
    }

    private void sampleTraffic() {
        TrafficSnapshot stats = new TrafficSnapshot();
        stats.setDuration(samplePeriod);
        stats.setTotalBytes(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes());
        PackageManager pm = appContext.getPackageManager();
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        try {
            // GET_PERMISSIONS is needed so requestedPermissions is filled in for the INTERNET
            // check below.
            apps = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            Logger.d("sample", StackTraceUtil.getFileLineMethod(1) + e.getMessage());
        } finally {
            for (PackageInfo p : apps) {
                if (!isEligiblePackage(p)) {
                    continue;
                }

                boolean internetPermission = false;
                String[] perms = p.requestedPermissions;
                if (perms != null && perms.length > 0) {
                    for (String perm : perms) {
                        if (Manifest.permission.INTERNET.equals(perm)) {
                            internetPermission = true;
                            break;
                        }
                    }
                }

                if (internetPermission) {
                    int uid = p.applicationInfo.uid;
                    String packageName = p.packageName;

                    long recv = uidRxBytes(uid, packageName);
                    long send = uidTxBytes(uid, packageName);

                    // Packages with no traffic in either direction are left out; TrafficStats
                    // reports -1 where per-uid counts are unsupported, which also lands here.
                    if (recv <= 0L && send <= 0L) {
                        continue;
                    }

                    // Raw cumulative counters are stored; this class computes no difference
                    // between successive samples.
                    stats.add(new TrafficSample(packageName, recv, send));
                }
            }

            dispatchSample(stats);
        }
    }

    private void scheduleTimer() {
        // Cancelling any previous timer first keeps a single sampling thread, so a period change
        // restarts the schedule instead of adding a second one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        // Zero delay samples at once; Timer.schedule throws IllegalArgumentException if
        // samplePeriod is zero or negative.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sampleTraffic();
            }
        }, 0, samplePeriod);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startSampling() {
        scheduleTimer();
    }

    private void stopSampling() {
        cancelTimer();
        // Stopping also drops every listener, so callers register again after the next start.
        synchronized (lock) {
            if (listeners != null && !listeners.isEmpty()) {
                listeners.clear();
            }
        }
    }

    public void start() {
        // Calls while already running, or stop while stopped, do nothing.
        if (!running.get()) {
            startSampling();
            running.set(true);
        }
    }

    public void stop() {
        if (running.get()) {
            stopSampling();
            running.set(false);
        }
    }

    public void addListener(DataListener l) {
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(l);
        }
    }

    public void removeListener(DataListener l) {
        synchronized (lock) {
            if (listeners != null) {
                listeners.remove(l);
            }
        }
    }

    private void restartIfRunning() {
        if (running.get()) {
            scheduleTimer();
        }
    }

    public long getSamplePeriod() {
        return samplePeriod;
    }

    public void setSamplePeriod(long samplePeriod) {
        // The new period takes effect by rescheduling when running; when stopped it is used by the
        // next start.
        this.samplePeriod = samplePeriod;
        restartIfRunning();
    }
}
