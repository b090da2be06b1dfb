// Stand-in for the junk-scan engine (not served): walks app caches, external storage and running apps for real.
package com.garbage.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garbage.pojo.ItemNode;
import com.garbage.pojo.JunkListModel;
import com.garbage.pojo.JunkRunningAppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Sections: 1 app caches, 2 APK files, 3 folders left by removed apps, 4 junk of no app (temp, log,
 * thumbnail files, empty folders), 5 one item listing the running apps. The scan mask is not
 * read: every scan covers all five sections.
 */
public class JunkScanManager {
    private static final long CACHE_MILLIS = 10 * 60 * 1000;
    private static JunkScanManager instance;
    final Context context;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Packages whose processes are never listed for stopping (set through JunkCleanApi). */
    volatile List<String> whiteList = new ArrayList<>();
    private List<File> roots;
    @SuppressWarnings("unchecked")
    private final List<ItemNode<JunkListModel>>[] sections = new List[6];
    private int version;
    /** Found data stands in for a new scan until this time; then the screen scans again. */
    private long validUntil;
    private Job job;

    private JunkScanManager(Context context) {
        this.context = context.getApplicationContext();
        clearJunkCacheInfo();
    }

    public static synchronized JunkScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new JunkScanManager(context);
        }
        return instance;
    }

    public synchronized boolean hasValidCache() {
        return SystemClock.elapsedRealtime() < validUntil;
    }

    public synchronized List<ItemNode<JunkListModel>> getSectionJunkData(int section) {
        return new ArrayList<>(sections[section]);
    }

    public synchronized long getSectionJunkSize(int section) {
        long size = 0;
        for (ItemNode<JunkListModel> item : sections[section]) {
            size += item.getContent().size;
        }
        return size;
    }

    public synchronized long getTotalJunkSize() {
        long size = 0;
        for (int section = 1; section <= 5; section++) {
            size += getSectionJunkSize(section);
        }
        return size;
    }

    public synchronized int getScanVersion() {
        return version;
    }

    /** A scan still running is interrupted; the new one starts from empty sections. */
    public synchronized void startScan(int mask, JunkScanManagerListener listener) {
        if (job != null && !job.done) {
            final Job old = job;
            final JunkScanManagerListener oldListener = old.listener;
            old.stopped = true;
            old.listener = null;
            if (oldListener != null) {
                mainHandler.post(() -> oldListener.onScanInterrupted(old.version));
            }
        }
        clearJunkCacheInfo();
        job = new Job(++version, listener);
        new Thread(job, "junk-scan").start();
    }

    /** Starts a scan unless one is running; true when it started. */
    public synchronized boolean startPreload(int mask, JunkScanManagerListener listener) {
        if (job != null && !job.done) {
            return false;
        }
        startScan(mask, listener);
        return true;
    }

    /** Ends the walk early; what was found is kept and onScanEnd still comes with the same version. */
    public synchronized void stopAllJob() {
        if (job != null) {
            job.stopped = true;
        }
    }

    public synchronized void clearJunkCacheInfo() {
        for (int section = 1; section <= 5; section++) {
            sections[section] = new ArrayList<>();
        }
        sections[5].add(memoryItem(new ArrayList<>()));
        validUntil = 0;
    }

    public synchronized void setSectionData(int section, List<ItemNode<JunkListModel>> items) {
        sections[section] = new ArrayList<>(items);
        // Section 5 always holds its one memory item.
        if (section == 5 && items.isEmpty()) {
            sections[5].add(memoryItem(new ArrayList<>()));
        }
        validUntil = SystemClock.elapsedRealtime() + CACHE_MILLIS;
    }

    /** Nothing more is delivered to the current listener; the walk itself goes on and keeps its data. */
    synchronized void detachListener() {
        if (job != null) {
            job.listener = null;
        }
    }

    /** The root of every mounted storage volume, found once. */
    synchronized List<File> roots() {
        if (roots == null) {
            roots = new ArrayList<>();
            roots.add(Environment.getExternalStorageDirectory());
            File[] dirs = context.getExternalFilesDirs(null);
            for (int i = 1; i < dirs.length; i++) {
                // The first is on the primary volume; each other is <card root>/Android/data/<package>/files.
                if (dirs[i] != null && dirs[i].getPath().contains("/Android/")) {
                    roots.add(new File(dirs[i].getPath().substring(0, dirs[i].getPath().indexOf("/Android/"))));
                }
            }
        }
        return roots;
    }

    /** {RSS in KB, name} of each app process (user u0_...) that the device's "ps" lists. */
    private static List<String[]> processes() {
        List<String[]> rows = new ArrayList<>();
        try {
            Process ps = Runtime.getRuntime().exec("ps");
            BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            List<String> header = Arrays.asList(reader.readLine().trim().toUpperCase(Locale.US).split("\\s+"));
            int rss = header.indexOf("RSS");
            for (String line; (line = reader.readLine()) != null; ) {
                String[] columns = line.trim().split("\\s+");
                // Apps run as users u0_...; the name of the table's own "ps" row is no package.
                if (columns[0].startsWith("u0") && rss >= 0 && columns.length > rss && columns[rss].matches("\\d+")
                        && columns[columns.length - 1].contains(".")) {
                    rows.add(new String[]{columns[rss], columns[columns.length - 1]});
                }
            }
            ps.waitFor();
        } catch (Exception e) {
            // No process table: no running apps.
        }
        return rows;
    }

    private static ItemNode<JunkListModel> memoryItem(List<JunkRunningAppInfo> apps) {
        JunkListModel model = new JunkListModel();
        model.memoryJunkList = apps;
        for (JunkRunningAppInfo app : apps) {
            model.size += app.memorySize;
        }
        return new ItemNode<>(model);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        long size = file.isFile() ? file.length() : 0;
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** One callback to a listener (of the scan here, of the clean in JunkCleanManager). */
    interface Call<L> {
        void on(L listener);
    }

    private class Job implements Runnable {
        final int version;
        volatile JunkScanManagerListener listener;
        volatile boolean stopped;
        boolean done;
        final boolean[] updatePending = new boolean[6];
        final PackageManager pm = context.getPackageManager();

        Job(int version, JunkScanManagerListener listener) {
            this.version = version;
            this.listener = listener;
        }

        private void post(Call<JunkScanManagerListener> call) {
            mainHandler.post(() -> {
                JunkScanManagerListener l = listener;
                if (l != null) {
                    call.on(l);
                }
            });
        }

        /** Adds an item and posts one update per section until the main thread has taken it. */
        private void add(final int section, JunkListModel model) {
            synchronized (JunkScanManager.this) {
                if (job != this || stopped) {
                    return;
                }
                sections[section].add(new ItemNode<>(model));
                if (updatePending[section]) {
                    return;
                }
                updatePending[section] = true;
            }
            mainHandler.post(() -> {
                synchronized (JunkScanManager.this) {
                    updatePending[section] = false;
                }
                JunkScanManagerListener l = listener;
                if (l != null) {
                    l.onJunkDataUpdate(version, section);
                }
            });
        }

        private void endSection(int section) {
            if (!stopped) {
                post(l -> l.onScanSectionEnd(version, section));
            }
        }

        private JunkListModel model(String appName, String packageName, File file) {
            JunkListModel model = new JunkListModel();
            model.appName = appName;
            model.packageName = packageName;
            if (file != null) {
                model.paths.add(file.getPath());
                model.size = sizeOf(file);
            }
            return model;
        }

        @Override
        public void run() {
            post(l -> l.onScanStart(version));
            String own = context.getPackageName();
            Set<String> installed = new HashSet<>();
            // 1: per app, what its cache folders hold (the folders themselves stay).
            for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                installed.add(app.packageName);
                List<File> dirs = new ArrayList<>();
                for (File root : roots()) {
                    dirs.add(new File(root, "Android/data/" + app.packageName + "/cache"));
                }
                if (app.packageName.equals(own)) {
                    dirs.add(context.getCacheDir());
                }
                JunkListModel model = model(null, app.packageName, null);
                for (File dir : dirs) {
                    File[] files = stopped ? null : dir.listFiles();
                    if (files != null) {
                        post(l -> l.onSucScanOnePath(version, dir.getPath()));
                        for (File file : files) {
                            model.paths.add(file.getPath());
                            model.size += sizeOf(file);
                        }
                    }
                }
                if (model.size > 0) {
                    model.appName = app.loadLabel(pm).toString();
                    add(1, model);
                }
            }
            endSection(1);
            // 2 and 4 in one walk of every volume (its Android folder is left to 1 and 3).
            for (File root : roots()) {
                walk(root, 0);
            }
            endSection(2);
            // 3: Android/data and Android/obb folders of packages no longer installed.
            Map<String, JunkListModel> residuals = new LinkedHashMap<>();
            for (File root : roots()) {
                for (String area : new String[]{"Android/data", "Android/obb"}) {
                    File[] dirs = stopped ? null : new File(root, area).listFiles();
                    for (int i = 0; dirs != null && i < dirs.length; i++) {
                        if (dirs[i].isDirectory() && !installed.contains(dirs[i].getName())) {
                            JunkListModel model = residuals.get(dirs[i].getName());
                            if (model == null) {
                                residuals.put(dirs[i].getName(), model = model(dirs[i].getName(), dirs[i].getName(), null));
                            }
                            model.paths.add(dirs[i].getPath());
                            model.size += sizeOf(dirs[i]);
                        }
                    }
                }
            }
            for (JunkListModel model : residuals.values()) {
                add(3, model);
            }
            endSection(3);
            endSection(4);
            // 5: running apps (the device's process table) other than this one and the white-listed ones.
            if (!stopped) {
                Map<String, JunkRunningAppInfo> apps = new LinkedHashMap<>();
                for (String[] process : processes()) {
                    String pkg = process[1].split(":")[0];
                    if (pkg.equals(own) || whiteList.contains(pkg)) {
                        continue;
                    }
                    JunkRunningAppInfo app = apps.get(pkg);
                    if (app == null) {
                        app = new JunkRunningAppInfo();
                        app.packageName = pkg;
                        apps.put(pkg, app);
                    }
                    app.memorySize += Long.parseLong(process[0]) * 1024L;
                }
                synchronized (JunkScanManager.this) {
                    if (job == this && !stopped) {
                        sections[5] = new ArrayList<>();
                        sections[5].add(memoryItem(new ArrayList<>(apps.values())));
                    }
                }
                post(l -> l.onJunkDataUpdate(version, 5));
                endSection(5);
            }
            synchronized (JunkScanManager.this) {
                done = true;
                if (job == this && !stopped) {
                    validUntil = SystemClock.elapsedRealtime() + CACHE_MILLIS;
                }
            }
            post(l -> l.onScanEnd(version));
        }

        /** APK files go to section 2; temp and log files, thumbnail and empty folders to section 4. */
        private void walk(File dir, int depth) {
            File[] files = stopped ? null : dir.listFiles();
            if (files == null) {
                return;
            }
            post(l -> l.onSucScanOnePath(version, dir.getPath()));
            // Empty folders right under a root (Music, Movies...) are the system's and stay.
            if (files.length == 0 && depth > 1) {
                add(4, junk(dir));
            }
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (file.isDirectory()) {
                    if (name.equals(".thumbnails")) {
                        add(4, junk(file));
                    } else if (!(depth == 0 && name.equals("android"))) {
                        walk(file, depth + 1);
                    }
                } else if (name.endsWith(".apk")) {
                    add(2, apk(file));
                } else if (name.endsWith(".tmp") || name.endsWith(".temp") || name.endsWith(".log")) {
                    add(4, junk(file));
                }
            }
        }

        private JunkListModel junk(File file) {
            JunkListModel model = model(file.getName(), "", file);
            model.mJunkType = 10;
            return model;
        }

        private JunkListModel apk(File file) {
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
            if (info == null || info.applicationInfo == null) {
                return model(file.getName(), "", file);
            }
            info.applicationInfo.sourceDir = file.getPath();
            info.applicationInfo.publicSourceDir = file.getPath();
            return model(info.applicationInfo.loadLabel(pm).toString(), info.packageName, file);
        }
    }
}
