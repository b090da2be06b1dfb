/*
 * Builds and posts the app's custom status-bar notifications, one public method per kind of alert,
 * through a single shared instance. Most methods make an activity PendingIntent with extras, fill
 * a RemoteViews from a one-line or two-line layout, wrap it in an auto-cancelling
 * Notification.Builder, log an analytics event inside a start/end session pair, and post it under
 * a fixed id of its own. Most of them do this inside TaskScheduler.run, while the one-tap battery,
 * low-battery and Wi-Fi methods build on the caller's thread. Several alerts are throttled through
 * PrefsHelper: the Wi-Fi, battery-drain and network alerts allow three per calendar day, and the
 * temperature alert allows one per two hours. The private create*Views helpers return null when
 * the data to show is missing, and their callers then post nothing.
 */
package smart.booster.antivirus.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;

import com.updater.client.model.UpdateCheckResult;

import java.util.List;

import smart.booster.antivirus.R;
import smart.booster.antivirus.activity.BatteryInstantActivity;
import smart.booster.antivirus.activity.BatterySaveActivity;
import smart.booster.antivirus.activity.ShortcutActivity;
import smart.booster.antivirus.activity.CoolerActivity;
import smart.booster.antivirus.activity.CpuUsageListActivity;
import smart.booster.antivirus.activity.JunkCleanActivity;
import smart.booster.antivirus.activity.NetworkStatusActivity;
import smart.booster.antivirus.activity.SecurityScanActivity;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.pojo.TaskRecord;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.LocaleUtil;
import smart.booster.antivirus.monitor.MemoryUtils;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.monitor.WifiHelper;
import smart.booster.antivirus.thread.TaskScheduler;

public class NotificationHelper {

    /**
     * Package-private so UpdateNotifyTask can post through the same manager. It is set once in the
     * constructor from the application's notification service.
     */
    NotificationManager notificationManager;
    /**
     * Also read directly by UpdateNotifyTask. Every PendingIntent and Notification.Builder in this
     * class is created against this context.
     */
    Context context;

    /**
     * Public, so code can create instances other than the shared one. Both fields come from
     * ApplicationEx.getInstance().
     */
    public NotificationHelper() {
        context = ApplicationEx.getInstance();
        notificationManager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * volatile so that a thread whose unlocked check finds a non-null value also sees the fully
     * built object.
     */
    private static volatile NotificationHelper instance = null;

    /**
     * Double-checked lazy creation. The outer check skips the lock once the instance exists, and
     * the inner check under the lock stops two racing threads from each building one. The monitor
     * is the ModuleManager class object, so this contends with any other code that locks on that
     * class.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    //region[ app update notify]
    public void sendAppUpdateNotification(UpdateCheckResult result) {
        // The work is handed to UpdateNotifyTask on TaskScheduler, so the notification appears
        // after this method has returned.
        TaskScheduler.run(new UpdateNotifyTask(this, result));
    }
    //endregion

    //region[ boost ]
    public void sendBoostNotification() {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                Intent i = IntentUtil.createActivityStartIntent(context, ShortcutActivity.class);
                // Extras read by the started activity. The same parent_type and back_to_main pair
                // is put on every activity intent in this class, with a different parent_type
                // label for each alert.
                i.putExtra("parent_type", "加速页面-通知栏");
                i.putExtra("back_to_main", true);
                // The request code is the current time cast to an int, so each post normally gets
                // its own PendingIntent instead of reusing an earlier one. FLAG_ONE_SHOT lets it
                // fire once, and FLAG_UPDATE_CURRENT replaces the extras if a matching
                // PendingIntent still exists.
                PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                // Placed before any ResourceUtil.getString call in this task. The other builders
                // keep the same order.
                LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

                RemoteViews notificationContent = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
                notificationContent.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_boost);
                notificationContent.setTextViewText(R.id.tv_title, ResourceUtil.getString(R.string.notify_boost_title));
                notificationContent.setTextColor(R.id.tv_title, ResourceUtil.getColor(R.color.color_E04E586A));
                // The cleanable-list lookup runs on the scheduler thread, and only its size is
                // used.
                int size = CleanMonitor.getInstance().getCanCleanList(true, true).size();
                // The displayed count never drops below 5. For example, 2 cleanable entries
                // display as 5, an empty list also shows 5, and 12 entries display as 12.
                size = Math.max(5, size);
                // The formatted string goes through Html.fromHtml, so any markup in the resource
                // text styles the inserted number.
                notificationContent.setTextViewText(R.id.tv_content, Html.fromHtml(String.format(ResourceUtil.getString(R.string.notify_boost_content), FormatUtils.formatLocaleInteger(size))));
                setButtonBackground(notificationContent, R.id.tv_action, R.drawable.btn_red_selector_round100dp);
                notificationContent.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.boost_do_boost));

                android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                        .setSmallIcon(R.drawable.ico_notify_small)
                        .setAutoCancel(true)
                        .setContent(notificationContent)
                        .setContentIntent(notifyIntent);
                // Every alert in this class logs its event between its own onStartSession and
                // onEndSession calls, just before notify.
                Analytics.onStartSession(ApplicationEx.getInstance());
                Analytics.logEvent("通知栏显示-加速");
                Analytics.onEndSession(ApplicationEx.getInstance());
                // Posting again with the same id replaces an earlier notification of that id. Each
                // kind of alert here uses a distinct id (16 for boost), so a new boost notice
                // replaces only an older boost notice.
                notificationManager.notify(16, builder.build());
            }
        });
    }
    //endregion

    //region[one guide]

    public void sendOneTapSaveBattery() {
        // Runs on the calling thread rather than through TaskScheduler, so the resource lookups
        // and the post happen before this returns.
        Intent i = IntentUtil.createActivityStartIntent(context, BatterySaveActivity.class);
        i.putExtra("parent_type", "省电页面-通知栏-一键省电");
        i.putExtra("back_to_main", true);
        PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        // The one-line layout is filled through tv_notification_content and has no title text set,
        // unlike the two-line builders.
        RemoteViews notificationContent = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_one_line);
        notificationContent.setTextViewText(R.id.tv_notification_content, ResourceUtil.getString(R.string.notify_save_battery_content));
        notificationContent.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.notify_save_battery_action));
        notificationContent.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_battery);

        android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                .setSmallIcon(R.drawable.ico_notify_small)
                .setAutoCancel(true)
                .setContent(notificationContent)
                .setContentIntent(notifyIntent);
        Analytics.onStartSession(ApplicationEx.getInstance());
        Analytics.logEvent("通知栏显示-一键省电");
        Analytics.onEndSession(ApplicationEx.getInstance());
        // Id 32. There is no throttle, so every call posts, replacing the previous one-tap notice.
        notificationManager.notify(32, builder.build());
    }
    //endregion

    //region[ high temperature notify]
    public void sendHighTemperatureNotification(final int temperature) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // Two-hour throttle: 7200000 ms is 2 h. With the default of 0, the first call ever
                // always passes. A call 90 minutes after the last post is dropped, while one at 2
                // h 1 min goes through.
                if (System.currentTimeMillis() - PrefsHelper.getLong("high_temperature_time", 0L) > 7200000L) {
                    Intent i = IntentUtil.createActivityStartIntent(context, CoolerActivity.class);
                    i.putExtra("parent_type", "降温頁面-通知栏");
                    i.putExtra("back_to_main", true);
                    PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                    LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

                    RemoteViews notificationContent = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_one_line);
                    notificationContent.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_temperature);
                    // The caller's temperature is formatted with locale digits and inserted into
                    // HTML-rendered text. The value is not range-checked here.
                    notificationContent.setTextViewText(R.id.tv_notification_content, Html.fromHtml(String.format(ResourceUtil.getString(R.string.notify_cooler_content), FormatUtils.formatLocaleInteger(temperature))));
                    notificationContent.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.notify_cooler_action));

                    android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                            .setSmallIcon(R.drawable.ico_notify_small)
                            .setAutoCancel(true)
                            .setContent(notificationContent)
                            .setContentIntent(notifyIntent);
                    Analytics.onStartSession(ApplicationEx.getInstance());
                    Analytics.logEvent("通知栏显示-降温通知");
                    Analytics.onEndSession(ApplicationEx.getInstance());
                    notificationManager.notify(64, builder.build());
                    // The timestamp is saved only after a successful post, so calls rejected by
                    // the throttle never push the window forward.
                    PrefsHelper.setLong("high_temperature_time", System.currentTimeMillis());
                }
            }
        });
    }
    //endregion

    //region WiFi安全

    /**
     * 策略每天最多提示3次，第4次便签不生效
     */
    public void sendWifiSecurityCheckNotification(String wifiName) {

        // The per-day counter resets whenever the last post was not today. After midnight, the
        // first call therefore starts again from 0.
        long lastTime = PrefsHelper.getLong("last_notification_wifi_check_time", 0L);
        if (!DateUtil.isToday(lastTime)) {
            PrefsHelper.setInt("notification_wifi_check_count", 0);
        }
        int count = PrefsHelper.getInt("notification_wifi_check_count", 0);
        // Counts 0, 1 and 2 pass, giving three posts per day. For example, a fourth call on the
        // same day reads 3 and does nothing at all.
        if (count <= 2) {
            count = count + 1;
            // Count and time are stored before the notification is built, so the call uses up its
            // daily slot from this point on.
            PrefsHelper.setInt("notification_wifi_check_count", count);
            PrefsHelper.setLong("last_notification_wifi_check_time", System.currentTimeMillis());
            Logger.d("wifi", "send notify now ...");
            Intent i = IntentUtil.createActivityStartIntent(context, SecurityScanActivity.class);
            // Value 1 here and value 16 in the installed-app alert are the two scan_type values
            // this class sends to SecurityScanActivity.
            i.putExtra("scan_type", 1);
            i.putExtra("parent_type", "安全扫描-WIFI接入通知点击");
            i.putExtra("back_to_main", true);

            RemoteViews notificationContent = new RemoteViews(context.getPackageName(), R.layout.layout_notify_common_two_line);
            notificationContent.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_wifi);

            wifiName = WifiHelper.convertValidString(wifiName);
            // Names longer than 20 characters are cut to their first 20 plus "...". For example, a
            // 25-character name becomes 23 characters, and shorter names pass through unchanged.
            if (wifiName.length() > 20) {
                wifiName = wifiName.substring(0, 20) + "...";
            }
            notificationContent.setTextViewText(R.id.tv_title, Html.fromHtml(String.format(ResourceUtil.getString(R.string.notify_wifi_check_title), wifiName)));
            notificationContent.setTextColor(R.id.tv_title, ResourceUtil.getColor(R.color.color_E04E586A));
            notificationContent.setTextViewText(R.id.tv_content, ResourceUtil.getString(R.string.notify_wifi_check_content));
            notificationContent.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.notify_wifi_check));

            setButtonBackground(notificationContent, R.id.tv_action, R.drawable.btn_red_selector_round100dp);

            PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                    .setSmallIcon(R.drawable.ico_notify_small)
                    .setAutoCancel(true)
                    .setContent(notificationContent)
                    .setContentIntent(notifyIntent);
            Analytics.onStartSession(ApplicationEx.getInstance());
            Analytics.logEvent("通知栏显示-WIFI安全扫描");
            Analytics.onEndSession(ApplicationEx.getInstance());
            // Id 8. Because this id is reused, a later Wi-Fi alert on the same day replaces the
            // visible one.
            notificationManager.notify(8, builder.build());
        }
    }
    //endregion

    //region[电量过低]
    public void sendBatteryLowPowerNotification() {
        // Same shape as the one-tap battery notice and also runs on the caller's thread. It opens
        // the same BatterySaveActivity but uses its own parent_type label, texts and id 128, so
        // both notices can be shown at once.
        Intent i = IntentUtil.createActivityStartIntent(context, BatterySaveActivity.class);
        i.putExtra("parent_type", "省电页面-通知栏-低电量通知");
        i.putExtra("back_to_main", true);
        PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        RemoteViews notificationContent = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_one_line);
        notificationContent.setTextViewText(R.id.tv_notification_content, ResourceUtil.getString(R.string.notify_low_battery_content));
        notificationContent.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.notify_low_battery_action));
        notificationContent.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_battery);

        android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                .setSmallIcon(R.drawable.ico_notify_small)
                .setAutoCancel(true)
                .setContent(notificationContent)
                .setContentIntent(notifyIntent);
        Analytics.onStartSession(ApplicationEx.getInstance());
        Analytics.logEvent("通知栏显示-低电量通知");
        Analytics.onEndSession(ApplicationEx.getInstance());
        notificationManager.notify(128, builder.build());
    }
    //endregion

    //region[安装app扫描]

    public void sendInstalledAppSecurityCheckNotification(final String packageName) {
        // The package name is captured as a final variable and travels in the intent extras, so
        // the scan screen receives the app that triggered the alert.
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                Intent i = IntentUtil.createActivityStartIntent(context, SecurityScanActivity.class);
                i.putExtra("scan_type", 16);
                i.putExtra("package_name", packageName);
                i.putExtra("parent_type", "安全扫描-新装APP通知点击");
                i.putExtra("back_to_main", true);
                PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews notifyViews = createAppCheckViews(packageName);
                // createAppCheckViews returns null when no display name resolves for the package.
                // In that case nothing is posted or logged.
                if (notifyViews != null) {
                    android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                            .setSmallIcon(R.drawable.ico_notify_small)
                            .setAutoCancel(true)
                            .setContent(notifyViews)
                            .setContentIntent(notifyIntent);
                    Analytics.onStartSession(ApplicationEx.getInstance());
                    Analytics.logEvent("通知栏显示-新装APP安全扫描");
                    Analytics.onEndSession(ApplicationEx.getInstance());
                    notificationManager.notify(2048, builder.build());
                }
            }
        });

    }
    //endregion

    //region 垃圾清理
    public void sendJunkCleanNotification(final long junkSize) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                Intent i = IntentUtil.createActivityStartIntent(context, JunkCleanActivity.class);
                i.putExtra("parent_type", "垃圾清理-预扫描通知点击");
                i.putExtra("back_to_main", true);
                PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews notifyViews = createJunkViews(junkSize);
                // createJunkViews returns null for a size of 0 or less, so an empty pre-scan
                // result produces no notification.
                if (notifyViews != null) {
                    android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                            .setSmallIcon(R.drawable.ico_notify_small)
                            .setAutoCancel(true)
                            .setContent(notifyViews)
                            .setContentIntent(notifyIntent);
                    Analytics.onStartSession(ApplicationEx.getInstance());
                    Analytics.logEvent("通知栏显示-预扫描通知");
                    Analytics.onEndSession(ApplicationEx.getInstance());
                    notificationManager.notify(8192, builder.build());
                }
            }
        });
    }
    //endregion

    //region[ battery draining too fast]
    public void sendBatteryDrainFastNotification(final String packageName) {
        // Same three-per-day cap as the Wi-Fi alert, using its own keys. The check and increment
        // run on the caller's thread, before the task is scheduled.
        long lastTime = PrefsHelper.getLong("last_notification_battery_drain_time", 0L);
        if (!DateUtil.isToday(lastTime)) {
            PrefsHelper.setInt("notification_battery_drain_count", 0);
        }
        int count = PrefsHelper.getInt("notification_battery_drain_count", 0);
        if (count <= 2) {
            count = count + 1;
            PrefsHelper.setInt("notification_battery_drain_count", count);
            // The slot is used up before the scheduled task runs. A package whose name cannot be
            // resolved therefore still counts toward the day's three posts.
            PrefsHelper.setLong("last_notification_battery_drain_time", System.currentTimeMillis());

            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    Intent i = IntentUtil.createActivityStartIntent(context, BatteryInstantActivity.class);
                    i.putExtra("parent_type", "实时耗电-快速耗电通知点击");
                    i.putExtra("back_to_main", true);
                    PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    // When it returns non-null, createBatteryDrainViews has also stored this
                    // package and the current time in prefs.
                    RemoteViews notifyViews = createBatteryDrainViews(packageName);
                    if (notifyViews != null) {
                        android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                                .setSmallIcon(R.drawable.ico_notify_small)
                                .setAutoCancel(true)
                                .setContent(notifyViews)
                                .setContentIntent(notifyIntent);
                        Analytics.onStartSession(ApplicationEx.getInstance());
                        Analytics.logEvent("通知栏显示-快速耗电通知");
                        Analytics.onEndSession(ApplicationEx.getInstance());
                        notificationManager.notify(512, builder.build());
                    }
                }
            });
        }
    }
    //endregion

    //region[ network occupant ]
    public void sendNetWorkOccupantNotification(final String packageName) {
        // Same daily cap of three, tracked under network-specific keys that are independent of the
        // Wi-Fi and battery-drain counters.
        long lastTime = PrefsHelper.getLong("last_notification_network_high_time", 0L);
        if (!DateUtil.isToday(lastTime)) {
            PrefsHelper.setInt("notification_network_high_count", 0);
        }
        int count = PrefsHelper.getInt("notification_network_high_count", 0);
        if (count <= 2) {
            count++;
            PrefsHelper.setInt("notification_network_high_count", count);
            PrefsHelper.setLong("last_notification_network_high_time", System.currentTimeMillis());
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    Intent i = IntentUtil.createActivityStartIntent(context, NetworkStatusActivity.class);
                    i.putExtra("parent_type", "实时网速-消耗网络带宽通知点击");
                    i.putExtra("back_to_main", true);
                    // The package and time are stored before the views are built, so they are
                    // saved even when createNetworkViews returns null and nothing is posted.
                    PrefsHelper.setString("network_high_use_package_name", packageName);
                    PrefsHelper.setLong("last_high_network_use_time", System.currentTimeMillis());
                    PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    RemoteViews notifyViews = createNetworkViews(packageName);
                    if (notifyViews != null) {
                        android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                                .setSmallIcon(R.drawable.ico_notify_small)
                                .setAutoCancel(true)
                                .setContent(notifyViews)
                                .setContentIntent(notifyIntent);
                        Analytics.onStartSession(ApplicationEx.getInstance());
                        Analytics.logEvent("通知栏显示-消耗网络带宽通知");
                        Analytics.onEndSession(ApplicationEx.getInstance());
                        notificationManager.notify(1024, builder.build());
                    }
                }
            });
        }
    }
    //endregion

    //region[ cpu occupant]
    public void responseHighCpuAlarm() {
        // This method applies no count or time limit of its own. Each call that finds a named
        // candidate posts under id 16384.
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // The candidate is chosen by per-process memory size from the cleanable list. An
                // empty list ends the task without touching prefs.
                List<TaskRecord> runningApps = CleanMonitor.getInstance().getCanCleanList(true, true);
                if (runningApps.size() == 0) {
                    return;
                }

                long max = 0;
                String packageName = "";
                // Picks the non-system app whose getMemorySizebyPid value, written into memorySize,
                // is largest. The comparison is strictly greater and max starts at 0, so a value
                // of 0 is never chosen and ties keep the earlier entry.
                for (TaskRecord app : runningApps) {
                    if (!PackageUtil.isSystemApp(app.name)) {
                        app.memorySize = MemoryUtils.getMemorySizebyPid(ApplicationEx.getInstance(), app.pid);
                        if (app.memorySize > max) {
                            max = app.memorySize;
                            packageName = app.name;
                        }
                    }
                }

                // packageName stays empty when every entry is a system app or reports no memory
                // above 0, and then no notification is built.
                if (StringUtils.isEmpty(packageName)) {
                    return;
                }

                Intent i = IntentUtil.createActivityStartIntent(context, CpuUsageListActivity.class);
                i.putExtra("parent_type", "实时cpu-cpu高耗通知点击");
                i.putExtra("back_to_main", true);
                PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews notifyViews = createCpuViews(packageName);
                // Returns before posting and before the prefs writes below, so an app whose label
                // cannot be resolved leaves the stored values unchanged.
                if (notifyViews == null) {
                    return;
                }
                android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                        .setSmallIcon(R.drawable.ico_notify_small)
                        .setAutoCancel(true)
                        .setContent(notifyViews)
                        .setContentIntent(notifyIntent);
                Analytics.onStartSession(ApplicationEx.getInstance());
                Analytics.logEvent("通知栏显示-cpu高耗通知");
                Analytics.onEndSession(ApplicationEx.getInstance());
                notificationManager.notify(16384, builder.build());
                // Written only after a successful post, together with the chosen package name.
                PrefsHelper.setLong("last_cpu_much_usage_time", System.currentTimeMillis());
                PrefsHelper.setString("cpu_high_use_package_name", packageName);
            }
        });

    }

    //endregion

    //region [private]
    private RemoteViews createAppCheckViews(final String packageName) {
        // The display name is the only required input. An empty or missing name makes this method
        // return null, and the caller then skips the alert.
        String content = PackageUtil.getNameByPackage(packageName, false);
        if (StringUtils.isEmpty(content)) {
            return null;
        }

        RemoteViews notificationViews = new RemoteViews(context.getPackageName(),
                R.layout.layout_notify_common_two_line);
        notificationViews.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_security);
        notificationViews.setTextViewText(R.id.tv_title, Html.fromHtml(String.format(ResourceUtil.getString(R.string.notify_app_check_title), content)));
        notificationViews.setTextViewText(R.id.tv_content, ResourceUtil.getString(R.string.notify_app_check_content));
        notificationViews.setTextColor(R.id.tv_content, ResourceUtil.getColor(R.color.color_8F4E586A));
        notificationViews.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.notify_security_check));
        // RemoteViews applies its actions in order, so this app bitmap is applied after the
        // security drawable set above and takes its place in iv_icon.
        notificationViews.setImageViewBitmap(R.id.iv_icon, PackageUtil.getPackageBitmapIcon(packageName));
        return notificationViews;
    }

    private RemoteViews createJunkViews(long junkSize) {
        // Zero or negative sizes produce no views. Any positive byte count is formatted, with no
        // lower limit.
        if (junkSize <= 0) {
            return null;
        }

        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        RemoteViews notificationViews = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
        notificationViews.setTextColor(R.id.tv_title, ResourceUtil.getColor(R.color.color_E04E586A));
        notificationViews.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_cleaner);
        notificationViews.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.clean));
        setButtonBackground(notificationViews, R.id.tv_action, R.drawable.btn_green_selector_round100dp);
        // junkSize is turned into a size string by FormatUtils.formatFileSize and placed into the
        // HTML-rendered title.
        notificationViews.setTextViewText(R.id.tv_title, Html.fromHtml(String.format(ResourceUtil.getString(R.string.notify_junk_pre_scan), FormatUtils.formatFileSize(context, junkSize, true))));
        notificationViews.setTextColor(R.id.tv_content, ResourceUtil.getColor(R.color.color_8F4E586A));
        notificationViews.setTextViewText(R.id.tv_content, ResourceUtil.getString(R.string.notify_junk_pre_scan_content));

        return notificationViews;
    }

    /**
     * The app label is resolved before anything is stored. The package and time are written to
     * prefs only when a name exists, so a null return leaves prefs untouched.
     */
    private RemoteViews createBatteryDrainViews(final String packageName) {
        // Prepare the notification contents ...
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        String appName = PackageUtil.getNameByPackage(packageName, false);
        if (StringUtils.isEmpty(appName)) {
            return null;
        }

        PrefsHelper.setString("draining_fast_package_name", packageName);
        PrefsHelper.setLong("last_drain_fast_time", System.currentTimeMillis());

        RemoteViews notificationViews = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
        notificationViews.setTextViewText(R.id.tv_title, ResourceUtil.getString(R.string.notify_battery_harmful_title));
        notificationViews.setTextColor(R.id.tv_title, ResourceUtil.getColor(R.color.color_E04E586A));
        notificationViews.setTextViewText(R.id.tv_content, Html.fromHtml(String.format(ResourceUtil.getString(R.string.notification_battery_harmful_app_tips), appName)));
        notificationViews.setTextColor(R.id.tv_content, ResourceUtil.getColor(R.color.color_8F4E586A));
        notificationViews.setImageViewBitmap(R.id.iv_icon, PackageUtil.getPackageBitmapIcon(packageName));
        notificationViews.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.stop));
        setButtonBackground(notificationViews, R.id.tv_action, R.drawable.btn_red_selector_round100dp);
        return notificationViews;
    }

    /**
     * Same structure as the battery-drain views, but it stores nothing, since the caller has
     * already saved the package.
     */
    private RemoteViews createNetworkViews(final String packageName) {
        // Prepare the notification contents ...
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        String appName = PackageUtil.getNameByPackage(packageName, false);
        if (StringUtils.isEmpty(appName)) {
            return null;
        }

        RemoteViews notificationViews = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
        notificationViews.setTextViewText(R.id.tv_title, ResourceUtil.getString(R.string.notify_network_harmful_title));
        notificationViews.setTextColor(R.id.tv_title, ResourceUtil.getColor(R.color.color_E04E586A));
        notificationViews.setTextViewText(R.id.tv_content, Html.fromHtml(String.format(ResourceUtil.getString(R.string.notify_network_harmful_app_tips), appName)));
        notificationViews.setTextColor(R.id.tv_content, ResourceUtil.getColor(R.color.color_8F4E586A));
        notificationViews.setImageViewBitmap(R.id.iv_icon, PackageUtil.getPackageBitmapIcon(packageName));
        notificationViews.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.stop));
        // This is the same setInt call that setButtonBackground wraps.
        notificationViews.setInt(R.id.tv_action, "setBackgroundResource", R.drawable.btn_red_selector_round100dp);

        return notificationViews;
    }

    /**
     * Unlike the drain and network views, it shows a fixed CPU drawable instead of the app's own
     * icon; the app name appears only in the content text.
     */
    private RemoteViews createCpuViews(final String packageName) {
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        String appName = PackageUtil.getNameByPackage(packageName, false);
        if (StringUtils.isEmpty(appName)) {
            return null;
        }

        RemoteViews notificationViews = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
        notificationViews.setTextViewText(R.id.tv_title, ResourceUtil.getString(R.string.notify_cpu_harmful_title));
        notificationViews.setTextColor(R.id.tv_title, ResourceUtil.getColor(R.color.color_E04E586A));
        notificationViews.setTextViewText(R.id.tv_content, Html.fromHtml(String.format(ResourceUtil.getString(R.string.notify_cpu_harmful_app_tips), appName)));
        notificationViews.setTextColor(R.id.tv_content, ResourceUtil.getColor(R.color.color_8F4E586A));
        notificationViews.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_cpu);
        notificationViews.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.stop));
        notificationViews.setInt(R.id.tv_action, "setBackgroundResource", R.drawable.btn_red_selector_round100dp);

        return notificationViews;
    }

    /**
     * RemoteViews has no direct background setter. setInt invokes setBackgroundResource by name on
     * the remote view when the notification is inflated, so the method name must be one that
     * RemoteViews accepts.
     */
    private void setButtonBackground(RemoteViews notificationContent, int buttonId, int drawableId) {
        notificationContent.setInt(buttonId, "setBackgroundResource", drawableId);
    }
    //endregion
}
