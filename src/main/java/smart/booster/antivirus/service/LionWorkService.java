/*
 * Long-running background service that creates the app's monitors and managers in one scheduled
 * task, then listens on EventBus. Screen-on and screen-off events switch battery statistics in and
 * out of power-save mode and start or stop network monitoring; screen-on also runs an update check
 * that is skipped if one was already recorded today. A long-press event resets the app lock's
 * unlock time, and a loading-dialog event shows a system-alert dialog. When destroyed, the service
 * starts itself again.
 */
package smart.booster.antivirus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import com.batterystats.core.StatsManager;

import de.greenrobot.event.EventBus;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.locker.AppLockUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.util.StackTraceUtil;
import smart.booster.antivirus.manager.AppListProvider;
import smart.booster.antivirus.manager.BatteryChangeManager;
import smart.booster.antivirus.manager.ScreenStateManager;
import smart.booster.antivirus.manager.CleanMonitor;
import smart.booster.antivirus.manager.DateManager;
import smart.booster.antivirus.manager.ForegroundAppMonitor;
import smart.booster.antivirus.manager.LockCoverManager;
import smart.booster.antivirus.manager.NetworkMonitor;
import smart.booster.antivirus.manager.NotificationScheduler;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.holder.IgnoredEvent;
import smart.booster.antivirus.model.holder.LongPressState;
import smart.booster.antivirus.model.holder.ScreenOffEvent;
import smart.booster.antivirus.model.holder.ScreenOnEvent;
import smart.booster.antivirus.model.holder.ShowLoadingDialogEvent;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.LocaleUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.monitor.UpdateChecker;
import smart.booster.antivirus.view.dialog.LoadingDialog;

public class LionWorkService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        // Manager setup is requested before registering for events, so a screen event posted
        // before registration is not received.
        initWork();

        EventBus.getDefault().register(this);

        Logger.d("app_init", StackTraceUtil.getFileLineMethod(1));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Adds nothing to the base class; all setup happens in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Starting itself again after unregistering means onCreate runs anew, repeating both the
        // setup and the registration.
        Intent intent = new Intent(this, LionWorkService.class);
        startService(intent);
    }

    // 异步初始化各个管理器
    private void initWork() {

        runInitTasks();

        emptyHook();
    }

    private void runInitTasks() {
        // The whole sequence is one Runnable, so the managers are created one after another in
        // this order. Return values are discarded; only the creation matters.
        TaskScheduler.run(new Runnable() {

            @Override
            public void run() {
                CleanMonitor.getInstance();

                NotificationScheduler.getInstance();

                LockCoverManager.getInstance();

                startBatteryStats();

                ForegroundAppMonitor.getInstance();

                DateManager.getInstance();

                BatteryChangeManager.getInstance();

                ScreenStateManager.getInstance();

                AppListProvider.getInstance();

                // Network monitoring starts only if the screen is on now; otherwise the screen-on
                // handler starts it later.
                if (ScreenUtil.isScreenOn()) {
                    NetworkMonitor.instance().startMonitor();
                }
            }
        });
    }

    private void startBatteryStats() {
        StatsManager.getInstance(ApplicationEx.getInstance()).startStats();

        // If the screen is already off, its off event has passed, so power-save mode is entered
        // here directly.
        if (!ScreenUtil.isScreenOn()) {
            StatsManager.getInstance(getApplicationContext()).enterPowerSaveStatus();
        }
    }

    private void emptyHook() {

    }

    /**
     * 屏幕打开时会调用
     */
    public void onEventAsync(ScreenOnEvent state) {
        // onEventAsync handlers run on an EventBus background thread, not the posting thread.
        // Screen on leaves power-save mode, may check for updates and resumes network monitoring;
        // the screen-off handler below reverses the first and last of these.
        StatsManager.getInstance(getApplicationContext()).exitPowerSaveStatus();
        checkUpdateIfNeeded();
        NetworkMonitor.instance().startMonitor();
    }

    /**
     * 屏幕关闭时会调用
     */
    public void onEventAsync(ScreenOffEvent state) {
        StatsManager.getInstance(getApplicationContext()).enterPowerSaveStatus();
        NetworkMonitor.instance().stopMonitor();
    }

    public void onEventAsync(IgnoredEvent state) {
    }

    /**
     * onEventMainThread delivers on the main thread; a long press resets the app lock's unlock
     * time.
     */
    public void onEventMainThread(LongPressState state) {
        AppLockUtil.resetUnLockTime();
    }

    public void onEventMainThread(ShowLoadingDialogEvent state) {
        // The locale is updated first so the dialog's strings use the selected language.
        LocaleUtil.updateLocaleIfNeed(this);

        LoadingDialog loadingDialog = new LoadingDialog(this);
        // A Service has no activity window, so the dialog uses the system-alert window type, which
        // needs the overlay permission to show.
        loadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Outside touches do not close it, and nothing in this class dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Returns early if an update dialog or an update notification was already recorded today. Both
     * stored times default to 0, which is never today, so the first run goes on to the check.
     */
    private void checkUpdateIfNeeded() {
        long lastDialogTime = PrefsHelper.getLong("last_check_dialog_time", 0);
        if (DateUtil.isToday(lastDialogTime))
            return;

        long lastCheckTime = PrefsHelper.getLong("last_check_notify_time", 0);
        if (DateUtil.isToday(lastCheckTime))
            return;

        // The check is posted to the UI thread because this method is reached from an async event
        // handler; the service is passed in as its context.
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateChecker.getInstance().checkUpdate(LionWorkService.this);
            }
        });
    }
}
