/*
 * Turns app-wide EventBus events into notifications and once-a-day alarm scheduling. The singleton
 * registers itself on the default bus and as an app-close listener when first fetched. EventBus
 * picks the onEventAsync overload by event type and runs it off the main thread. Throttling state
 * lives in PrefsHelper timestamps. The passive schedule stores one base time that the boost,
 * battery-save and CPU alarm methods each read and offset, so schedulePassiveAlarms or
 * doSecondPassiveActiveJob must write passive_base_time before those three run.
 */
package smart.booster.antivirus.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.model.holder.BatteryInfo;
import smart.booster.antivirus.model.holder.EmptyHolder;
import smart.booster.antivirus.model.holder.EntryHolder;
import smart.booster.antivirus.model.holder.TextHolder;
import smart.booster.antivirus.model.holder.TimestampHolder;
import smart.booster.antivirus.monitor.BatteryUtils;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.util.RetentionReporter;

public class NotificationScheduler implements ApplicationEx.AppCloseListener {


    /**
     * Built lazily by getInstance; the second null check inside the class lock stops two threads
     * arriving together from each creating an instance.
     */
    private static NotificationScheduler instance = null;
    private static Context context = ApplicationEx.getInstance();

    public static NotificationScheduler getInstance() {
        if (instance == null) {
            synchronized (NotificationScheduler.class) {
                if (instance == null) {
                    instance = new NotificationScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only entry; events reach this object from the first
     * getInstance call until onAppClose unregisters it.
     */
    private NotificationScheduler() {
        EventBus.getDefault().register(this);
        ApplicationEx.getInstance().addListener(this);
        init();
    }

    private void init() {
    }


    @Override
    public void onAppClose() {
        EventBus.getDefault().unregister(this);
    }

    public boolean canBatterySave() {
        // With the default 0 the interval is huge, so a device that never saved battery passes; 30
        // * 60 * 1000 = 1,800,000 ms, i.e. more than 30 minutes since the last save.
        long interval = System.currentTimeMillis() - PrefsHelper.getLong("last_battery_save", 0);
        return interval > 30 * 60 * 1000;
    }

    public void onEventAsync(TextHolder packageName) {
        // Ignores this app's own package and system apps, so only other non-system packages get
        // the security-check notification.
        if (!packageName.text.equals(ApplicationEx.getInstance().getPackageName()) && !PackageUtil.isSystemApp(packageName.text)) {
            NotificationHelper.getInstance().sendInstalledAppSecurityCheckNotification(packageName.text);
        }
    }

    public void onEventAsync(TimestampHolder timestampHolder) {
        // While MainActivity is in the foreground nothing happens, and today's attempt is not used
        // up because the timestamp is written only further down.
        if (MainActivity.isInForeground) return;
        if(DateUtil.isToday(PrefsHelper.getLong("last_pre_scan_junk_notify_time", 0))) return;
        // Written before the junk-clean check, so the day's single attempt is spent even when junk
        // was already cleaned today and nothing is sent.
        PrefsHelper.setLong("last_pre_scan_junk_notify_time", System.currentTimeMillis());

        //常规通知 垃圾清理：今天未清理过垃圾时推送垃圾清理通知
        if (!DateUtil.isToday(PrefsHelper.getLong("last_junk_clean", 0))) {
            NotificationHelper.getInstance().sendJunkCleanNotification(timestampHolder.timestamp);
        }
    }

    /**
     * Runs on every EmptyHolder event; schedulePassiveAlarms returns early once a base time dated
     * today is stored, so alarms are scheduled once per day.
     */
    public void onEventAsync(EmptyHolder holder) {
        //保活记录操作DAU
        RetentionReporter.reportRetention();
        //扫描垃圾
        JunkPreScanner.getInstance().tryPreScanJunk();
        //推送用户活跃通知
        schedulePassiveAlarms();
        updateHotDot();

        //尝试更新服务端下发的本地setting中的数据
        ServerConfigManager.getInstance().tryRefreshServerConfig();

        // The listener ignores the result, so nothing in this handler depends on the returned
        // list.
        AppListProvider.getInstance().getShouldBoostAppList(false, new AppListProvider.ResultListener() {
            @Override
            public void OnResultListener(Object result) {
            }
        });

    }

    //  电量不高于30%时推送低电量通知
    public void onEventAsync(BatteryInfo batteryInfo) {
        if (batteryInfo.batteryPercent() <= 30) {
            // A repeat needs both more than 2 h (7,200,000 ms) since the last low-power notice and
            // canBatterySave, i.e. no battery save in the last 30 minutes.
            if ((System.currentTimeMillis() - PrefsHelper.getLong("notification_time_low_power", 0) > 2 * 60 * 60 * 1000) && canBatterySave()) {
                PrefsHelper.setLong("notification_time_low_power", System.currentTimeMillis());
                NotificationHelper.getInstance().sendBatteryLowPowerNotification();
            }
        }
        // Above 60 ℃ the boost card shows the temperature red; the notification keeps its own 2 h spacing.
        int temperature = BatteryUtils.getDeviceTemperature(context);
        // Checked on every battery event, independent of the charge-level branch, and only
        // strictly above 60.
        if (temperature > 60) {
            NotificationHelper.getInstance().sendHighTemperatureNotification(temperature);
        }
    }

    //网络流量开销过大通知
    public void onEventAsync(EntryHolder holder) {
        NotificationHelper.getInstance().sendNetWorkOccupantNotification(holder.entry.name);
    }


    /**
     * passive 通知，每天仅有一次
     * 用户活跃通知，区间时间 9:00 - 21:00, period 3 小时
     */
    private void schedulePassiveAlarms() {
        // A stored base time dated today skips the rest of the day, including days that ended in
        // the after-21:00 branch.
        if (DateUtil.isToday(PrefsHelper.getLong("passive_base_time", 0))) {
            return;
        }
        long earliest = DateUtil.getTodayZeroTime() + 9 * 3600 * 1000;
        long latest = DateUtil.getTodayZeroTime() + 21 * 3600 * 1000;

        long current = System.currentTimeMillis();
        // 暂时不做调整
        if (current > latest) {
            // After 21:00, today is marked as handled without scheduling anything, so the next
            // chance comes with tomorrow's first event.
            PrefsHelper.setLong("passive_base_time", current);
            return;
        }
        long base;
        if (current < earliest) {
            // Example: at 07:00 the base lands randomly between 09:00 and 12:00; at 14:00, inside
            // the window, the else branch puts it between 14:00 and 15:00.
            base = earliest + (long) (Math.random() * 3 * 3600 * 1000);
        } else {
            base = current + (long) (Math.random() * 3600 * 1000);
        }

        PrefsHelper.setLong("passive_base_time", base);
        Logger.d("active_notification", "passive active base time: " + DateUtil.getTimeString(base));

        // All three read the passive_base_time just written. Their offsets are +1–2 h for boost,
        // +2–3 h for battery save and +4–5 h for CPU, so a 10:00 base fires at 11:00–12:00,
        // 12:00–13:00 and 14:00–15:00.
        scheduleBoostAlarm();
        scheduleBatterySaveAlarm();
        scheduleCpuAlarm();
    }

    /**
     * 更新小红点信息
     */
    private void updateHotDot() {
        // Acts only while the app is in the background and HotDotHelper allows a dot; a feature
        // type of 0 leaves the stored dot info untouched.
        if (!MainActivity.isInForeground && HotDotHelper.shouldShowHotDot()) {
            int featureType = HotDotHelper.getHotDotFeature();
            if (featureType == 0) return;
            HotDotHelper.setLastHotDotInfo(featureType);
        }
    }

    /**
     * Restarts the three alarms from the current time, skipping the once-per-day and 9:00–21:00
     * checks of schedulePassiveAlarms. The battery and CPU alarms still skip themselves if their
     * own timestamps are dated today.
     */
    public void doSecondPassiveActiveJob() {
        long base = System.currentTimeMillis();
        PrefsHelper.setLong("passive_base_time", base);
        Logger.d("active_notification", "second passive active base time: " + DateUtil.getTimeString(base));

        scheduleBoostAlarm();
        scheduleBatterySaveAlarm();
        scheduleCpuAlarm();
    }

    private void scheduleBoostAlarm() {
        long base = PrefsHelper.getLong("passive_base_time", 0);
        // Unlike the other two alarms, this one has no today check and is set on every call.
        base += (long) ((1 + Math.random()) * 3600 * 1000);

        String baseTime = DateUtil.getTimeString(base);

        AlarmManager am = (AlarmManager) ApplicationEx.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("smart.booster.antivirus.action.alarm");
        intent.putExtra("alarm_type", 16);
        // The request code equals the alarm_type extra, so each kind has its own PendingIntent.
        // FLAG_UPDATE_CURRENT reuses a matching one, and AlarmManager.set then replaces its
        // earlier time instead of adding a second alarm.
        PendingIntent pi = PendingIntent.getBroadcast(ApplicationEx.getInstance(), 16, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, base, pi);
        // Stores the planned fire time, not the time a notification was sent.
        PrefsHelper.setLong("notification_time_boost", base);
        Logger.d("active_notification", "send boost alarm: " + baseTime);
    }

    private void scheduleBatterySaveAlarm() {
        if (DateUtil.isToday(PrefsHelper.getLong("last_battery_save", 0))) {
            return;
        }
        long base = PrefsHelper.getLong("passive_base_time", 0);
        base += (long) (2 * 3600 * 1000 + Math.random() * 3600 * 1000);
        String baseTime = DateUtil.getTimeString(base);

        AlarmManager am = (AlarmManager) ApplicationEx.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("smart.booster.antivirus.action.alarm");
        intent.putExtra("alarm_type", 32);
        PendingIntent pi = PendingIntent.getBroadcast(ApplicationEx.getInstance(), 32, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, base, pi);
        PrefsHelper.setLong("one_tap_save_battery_time", base);
        Logger.d("active_notification", "send OneTapSaveBattery: " + baseTime);
    }

    private void scheduleCpuAlarm() {
        if (DateUtil.isToday(PrefsHelper.getLong("last_cpu_much_usage_time", 0))) {
            return;
        }
        long base = PrefsHelper.getLong("passive_base_time", 0);
        base += (long) ((4 + Math.random()) * 3600 * 1000);
        String baseTime = DateUtil.getTimeString(base);

        AlarmManager am = (AlarmManager) ApplicationEx.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("smart.booster.antivirus.action.alarm");
        intent.putExtra("alarm_type", 64);
        PendingIntent pi = PendingIntent.getBroadcast(ApplicationEx.getInstance(), 64, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // Same scheme with request code 64; the planned time is saved as
        // notification_time_cpu_busy.
        am.set(AlarmManager.RTC_WAKEUP, base, pi);
        PrefsHelper.setLong("notification_time_cpu_busy", base);
        Logger.d("active_notification", "send high cpu alarm: " + baseTime);
    }

}
