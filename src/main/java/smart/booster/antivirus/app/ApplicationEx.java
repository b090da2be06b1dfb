/*
 * Keeps the process-wide application singleton and drives startup. attachBaseContext sets up a
 * DaemonClient with two process configurations. onCreate, only in the main process, opens the
 * ActiveAndroid database, creates several manager singletons and then queues background work on
 * TaskScheduler. It also offers helpers that launch an installed app or fall back to its store
 * page. releaseResources notifies the registered close listeners on termination, and a getter
 * exposes a named SharedPreferences file.
 */
package smart.booster.antivirus.app;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.a.b.d;
import com.a.b.e;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.garbage.api.JunkCleanApi;
import com.garbage.api.JunkCleanManager;
import com.garbage.api.JunkScanManager;
import com.third.marsdaemon.DaemonClient;
import com.third.marsdaemon.DaemonConfigurations;

import java.util.concurrent.ConcurrentLinkedQueue;

import smart.booster.antivirus.whitelist.InstalledPackageFilter;
import smart.booster.antivirus.manager.AppListProvider;
import smart.booster.antivirus.manager.BatteryTracker;
import smart.booster.antivirus.manager.ForegroundAppMonitor;
import smart.booster.antivirus.manager.InstalledAppsProvider;
import smart.booster.antivirus.manager.JunkPreScanner;
import smart.booster.antivirus.manager.ModuleManager;
import smart.booster.antivirus.manager.ServerConfigManager;
import smart.booster.antivirus.manager.ServiceStarter;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ProcessUtils;
import smart.booster.antivirus.scan.CleanUninstalledProblemTask;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.util.RetentionReporter;

import thirdparty.daemon.BaseRunReceiver;
import thirdparty.daemon.DaemonService;
import thirdparty.daemon.RemoteRunReceiver;
import thirdparty.daemon.RemoteService;

public class ApplicationEx  extends Application {
    /**
     * Captured when the Application object is built, before attachBaseContext runs; getInitialTime
     * returns it.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * A concurrent queue lets listeners be added from any thread while releaseResources iterates
     * over it.
     */
    private ConcurrentLinkedQueue<AppCloseListener> activityListeners = new ConcurrentLinkedQueue<AppCloseListener>();
    /**
     * Null until onCreate runs, for example during attachBaseContext.
     */
    private static ApplicationEx instance;
    private DaemonClient daemonClient;

    public void onClickCooler(Activity activity) {
        if( !openApp(activity, "free.coolermaster.cpucooler")) {
            goToMarket(activity, "free.coolermaster.cpucooler");
        }
    }

    /**
     * Returns true only when the package has a launch intent and startActivity does not throw
     * ActivityNotFoundException. setFlags replaces every flag on the intent with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public boolean openApp(Activity activity, String packageName) {
        boolean appInstalled = false;
        PackageManager pManager = this.getPackageManager();
        try {
            Intent intent = pManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                appInstalled = true;
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Tries the market: URI first and falls back to the https store page. If nothing can handle
     * the fallback either, its exception propagates.
     */
    public void goToMarket(Activity activity, String packageName) {
        try {
            Intent callAppMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
            activity.startActivity(callAppMarket);
        } catch (ActivityNotFoundException anfe) {
            Intent callAppMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
            activity.startActivity(callAppMarket);
        }
    }

    public static ApplicationEx getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any init work, so code that calls getInstance during doInitWork sees this
        // object.
        instance = this;

        // A null or empty name takes the else branch, so init still runs when the process name
        // cannot be read.
        String processName = ProcessUtils.getCurrentProcessName(this);

        // secondary processes (name with ":") skip the init work
        if(!TextUtils.isEmpty(processName) && processName.contains(":")) {
            Logger.d("app_init", "Application-jump-doInitWork");
        } else {
            doInitWork();
            Logger.d("app_init", "Application-doInitWork");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate and in every process, including the ":" processes that skip
        // doInitWork.
        daemonClient = new DaemonClient(createDaemonConfigurations());
        daemonClient.onAttachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        releaseResources();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        PackageUtil.releaseIconCache();
    }

    /**
     * Pairs two named processes, ":base" and ":daemon", each with its own service and receiver
     * class; the third argument is null.
     */
    private DaemonConfigurations createDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "smart.booster.antivirus:base",
                RemoteService.class.getCanonicalName(),
                BaseRunReceiver.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "smart.booster.antivirus:daemon",
                DaemonService.class.getCanonicalName(),
                RemoteRunReceiver.class.getCanonicalName());
        return new DaemonConfigurations(configuration1, configuration2, null);
    }

    /**
     * A listener already present by equals is ignored, so each one is notified once on close.
     */
    public void addListener(AppCloseListener listener) {
        if(activityListeners.contains(listener)) {
            return;
        }
        activityListeners.add(listener);
    }

    private void doInitWork() {
        // initLibraries opens the database first, so the queued tasks can use it.
        initLibraries();
        scheduleBackgroundTasks();
    }

    /**
     * The first task goes through schedule with a 0 ms delay and the other two through run.
     * Nothing here orders the three tasks against each other.
     */
    private void scheduleBackgroundTasks() {
        smart.booster.antivirus.thread.TaskScheduler.schedule(0, new Runnable() {
            @Override
            public void run() {
                // The result callback is empty, so only the call's own side effects matter here.
                AppListProvider.getInstance().getShouldBoostAppList(false, new AppListProvider.ResultListener() {
                    @Override
                    public void OnResultListener(Object o) {

                    }
                });

                ServiceStarter.startAllServiceIfNeed(ApplicationEx.this);
                RetentionReporter.reportRetention();

                //预扫描junk文件
                JunkPreScanner.getInstance().tryPreScanJunk();
            }
        });

        smart.booster.antivirus.thread.TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                JunkCleanApi.getInstance(getInstance()).doInitWork();
                // Runs after doInitWork in the same Runnable, so the whitelist is set only once
                // init has finished.
                JunkCleanApi.getInstance(getInstance()).setWhiteList(InstalledPackageFilter.scanPackages);
            }
        });

        smart.booster.antivirus.thread.TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                //清理掉无效应用导致的残留数据
                new CleanUninstalledProblemTask().start();
                InstalledAppsProvider.getInstance().getInstalledAppMap();
            }
        });
    }

    private void initLibraries() {
        Analytics.initStatisticSys();

        // Opens "power_antivirus.db" at schema version 2 before any queued task can touch the
        // tables.
        final Configuration configuration = new Configuration.Builder(this)
                .setDatabaseName("power_antivirus.db")
                .setDatabaseVersion(2)
                .create();
        ActiveAndroid.initialize(configuration);

        // These getInstance calls build the singletons early, using the application context.
        com.garbage.api.JunkScanManager.getInstance(ApplicationEx.getInstance());
        com.garbage.api.JunkCleanManager.getInstance(ApplicationEx.getInstance());
        com.garbage.api.JunkCleanApi.getInstance(ApplicationEx.getInstance());
        ServerConfigManager.getInstance();
        BatteryTracker.getInstance();
        ModuleManager.getInstance();
        // Passes both package lists from InstalledPackageFilter and a callback. The callback's
        // isBatteryProtectEnable always returns false, and its top-activity query goes to
        // ForegroundAppMonitor.
        d.getInstance(getApplicationContext()).init(InstalledPackageFilter.scanPackages, InstalledPackageFilter.allPackages, new e() {
            @Override
            public boolean isBatteryProtectEnable() {
                return false;
            }

            @Override
            public String getTopActivityWithoutCheckPermission(Context context) {
                return ForegroundAppMonitor.getTopActivityWithoutCheckPermission(context);
            }
        });
    }

    public long getInitialTime() {
        return startTime;
    }

    /**
     * Notifies every listener, empties the queue and then closes the database. It runs only from
     * onTerminate, which Android does not call on real devices.
     */
    private void releaseResources() {
        for(AppCloseListener listener : activityListeners) {
            listener.onAppClose();
        }
        activityListeners.clear();
        ActiveAndroid.dispose();
    }

    /**
     * Opens a fixed preference file name in MODE_PRIVATE.
     */
    public SharedPreferences getGlobalSettingPreference() {
        return getSharedPreferences("com.mobilesecurity.antivirus_preferences", Context.MODE_PRIVATE);
    }

    public interface AppCloseListener {
        public void onAppClose();
    }
}
