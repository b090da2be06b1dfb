/*
 * Keeps an ongoing foreground notification showing memory, CPU, storage, battery and network
 * speed, with tap areas that broadcast actions. onCreate waits 500 ms, posts the notification,
 * starts an 8-second refresh and registers on EventBus; screen-off and screen-on events stop and
 * restart that refresh. Each refresh calls buildRemoteViews, which reads live figures and
 * preference timestamps, draws the CPU ring and battery bar offscreen from a hidden inflated view
 * into bitmaps, and reposts under the same id with startForeground. Fields carry the inflated
 * view, builder, battery bitmap and last readings from one refresh to the next.
 */
package smart.booster.antivirus.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import de.greenrobot.event.EventBus;

import smart.booster.antivirus.R;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.homecard.BoostCardPage;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.util.StackTraceUtil;
import smart.booster.antivirus.manager.BatteryTracker;
import smart.booster.antivirus.manager.CleanListManager;
import smart.booster.antivirus.manager.NetworkMonitor;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.holder.ScreenOffEvent;
import smart.booster.antivirus.model.holder.ScreenOnEvent;
import smart.booster.antivirus.monitor.BatteryUtils;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.DimenUtil;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.LocaleUtil;
import smart.booster.antivirus.monitor.MemoryUtil;
import smart.booster.antivirus.monitor.ProcessUtils;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.view.CircleProgressBar;
import smart.booster.antivirus.view.PowerBoostProgressBar;

public class ForegroundToolBarService extends Service {
    private View notifyView;
    private Notification.Builder notificationBuilder;
    private final int longRefreshInterval = 12 * 60 * 60 * 1000;
    /**
     * Thirty minutes in milliseconds (1,800,000): after a boost, a CPU alert or a toolbar boost
     * action, the matching status stays normal for this long.
     */
    private final int graceWindow = 30 * 60 * 1000;
    /**
     * Created once by startRefresh and kept, so stopRefresh removes the same Runnable that was
     * scheduled.
     */
    private Runnable refreshTask;
    /**
     * Last rendered battery bar, reused while the battery percent stays the same.
     */
    private Bitmap batteryBitmap;
    /**
     * Battery percent from the previous refresh; it starts at 0 and, together with a null bitmap,
     * decides whether the bar is redrawn.
     */
    private int lastBatteryPercent;
    /**
     * CPU reading from the previous refresh; a different new reading makes drawCpuCircle
     * invalidate the ring.
     */
    private int lastCpuPercent;
    /**
     * Memory use percent written by each buildRemoteViews call, after any boost cap.
     */
    private int memoryPercent;
    /**
     * Truncated storage percent written by each buildRemoteViews call.
     */
    private int storagePercent;

    public ForegroundToolBarService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first post waits 500 ms. EventBus registration comes after startRefresh, so a screen
        // event posted before this task runs is not received.
        TaskScheduler.schedule(500, new Runnable() {
            @Override
            public void run() {
                updateForeground(true);
                startRefresh();
                EventBus.getDefault().register(ForegroundToolBarService.this);
            }
        });

        Logger.d("app_init", StackTraceUtil.getFileLineMethod(1));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Adds nothing to the base class; all setup happens in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregisters and stops the refresh, then starts itself again at once, so the toolbar
        // comes back after the service is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the 8-second task so it stops reposting once the service is gone.
        stopRefresh();
        Intent intent = new Intent(this, ForegroundToolBarService.class);
        startService(intent);
    }

    /**
     * Screen off removes the periodic refresh, and the notification keeps its last content.
     */
    public void onEventMainThread(ScreenOffEvent event) {
        stopRefresh();
    }

    /**
     * Screen on reschedules the same task with no delay, so the notification updates at once.
     */
    public void onEventMainThread(ScreenOnEvent event) {
        startRefresh();
    }

    /**
     * 设置前台进程
     *
     * @param foreground true:激活前台进程，并显示Notification，false:停止前台进程，并移除Notification
     */
    private void updateForeground(boolean foreground) {
        if (foreground) {
            Resources resources = ApplicationEx.getInstance().getResources();

            // Tapping the notification body opens MainActivity through this PendingIntent, with
            // request code 0 and no flags.
            Intent intent = IntentUtil.createActivityStartIntent(ForegroundToolBarService.this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            CharSequence title = resources.getText(R.string.app_name);

            // The builder is kept in a field so that each refresh only swaps the content view and
            // reposts.
            notificationBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.ico_notify_small).setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)).setContentTitle(title)
                    .setContentIntent(pendingIntent);
            RemoteViews remoteViews = buildRemoteViews();
            notificationBuilder.setContent(remoteViews);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);

            Notification notification = notificationBuilder.getNotification();
            // Plain assignment replaces any flags the builder set, leaving the notification
            // ongoing and not clearable by the user.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            boolean isLanguageTr = LocaleUtil.get().getLanguage().equals("tr");
            // The notification id is 2 for Turkish and 1 otherwise. The refresh task chooses the
            // same way, so reposts replace this notification while the language is unchanged.
            startForeground(isLanguageTr ? 2 : 1, notification);
        } else {
            // Drops foreground state and removes the notification.
            stopForeground(true);
        }
    }

    private void startRefresh() {
        // The null check keeps one Runnable across screen off and on cycles.
        if (refreshTask == null)
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Views are rebuilt on each tick even before the builder exists; only the
                    // repost waits for it.
                    RemoteViews remoteViews = buildRemoteViews();
                    // The builder stays null until updateForeground(true) has run.
                    if (notificationBuilder != null) {
                        notificationBuilder.setContent(remoteViews);
                        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

                        Notification notification = notificationBuilder.getNotification();
                        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                        boolean isLanguageTr = LocaleUtil.get().getLanguage().equals("tr");
                        startForeground(isLanguageTr ? 2 : 1, notification);
                    }
                }
            };
        // Runs once at once, then every 8,000 ms until stopRefresh removes it.
        TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 8 * 1000, refreshTask);
    }

    private void stopRefresh() {
        TaskScheduler.removeScheduledTask(refreshTask);
    }

    /**
     * RemoteViews cannot host the custom CircleProgressBar, so the ring is drawn offscreen from
     * the hidden notifyView and returned as a Bitmap. notifyView must already be inflated, which
     * buildRemoteViews ensures before calling.
     */
    private Bitmap drawCpuCircle(int percent, boolean isNormal, boolean showAnim) {
        CircleProgressBar cpuCircleBar = (CircleProgressBar) notifyView.findViewById(R.id.tv_cpu_usage_progress);
        // Teal ring on a pale teal track when normal, red ring on a pale red track otherwise.
        if (isNormal) {
            cpuCircleBar.setCirclePaintColor(ResourceUtil.getColor(R.color.color_FF00C8C3));
            cpuCircleBar.setCircleProgressBgColor(ResourceUtil.getColor(R.color.color_3D56B2BA));
        } else {
            cpuCircleBar.setCirclePaintColor(ResourceUtil.getColor(R.color.color_FFFD5B5B));
            cpuCircleBar.setCircleProgressBgColor(ResourceUtil.getColor(R.color.color_3DE5466C));
        }
        cpuCircleBar.setProgress(percent);
        cpuCircleBar.setCircleWidth(ScreenUtil.dp2Px(4));
        // The view is never attached or measured, so it gets explicit bounds here: 67 dp wide and
        // 58 dp tall, from -4 dp to 54 dp vertically.
        cpuCircleBar.layout(0, DimenUtil.dpToPx(-4f, getResources()), DimenUtil.dpToPx(67f, getResources()), DimenUtil.dpToPx(54f, getResources()));

        cpuCircleBar.setDrawingCacheEnabled(true);

        // Invalidation is requested only when the reading changed since the last refresh.
        if (showAnim) {
            cpuCircleBar.invalidate();
        }

        // The Bitmap is taken before destroyDrawingCache releases the cache and caching is
        // switched off again.
        Bitmap bitmap = Bitmap.createBitmap(cpuCircleBar.getDrawingCache(true));
        cpuCircleBar.destroyDrawingCache();
        cpuCircleBar.setDrawingCacheEnabled(false);

        return bitmap;
    }

    /**
     * Builds a complete, fresh RemoteViews on each call from live readings and preference
     * timestamps. It also updates memoryPercent, storagePercent, batteryBitmap, lastBatteryPercent
     * and lastCpuPercent, which the next call compares against.
     */
    private RemoteViews buildRemoteViews() {
        // The locale is refreshed first so the strings fetched below match the selected language.
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        RemoteViews view = new RemoteViews(getPackageName(), R.layout.layout_foreground_tool_circle_bar_black);
        // Inflated once and reused; it is never shown and serves only as the drawing surface for
        // the ring and battery bitmaps.
        if (notifyView == null) {
            notifyView = LayoutInflater.from(this).inflate(R.layout.layout_notify_inflate_view, null);
        }

        int percent = 0;
        long totalMemory = MemoryUtil.total();
        long freeMemory = MemoryUtil.available();
        long useMemory = totalMemory - freeMemory;
        int boostPromote = PrefsHelper.getKeepBoostPromotion();

        // A zero total leaves percent at 0 and avoids dividing by zero.
        if (totalMemory != 0) {
            // Multiplying before dividing keeps integer precision: a total of 4000 and free of
            // 1000 give used 3000, and 3000 * 100 / 4000 = 75.
            percent = (int) (useMemory * 100 / totalMemory);
            // A non-zero boost promotion caps the figure: with 60 stored, min(75, 60) is 60 and
            // the random term truncates to 0, so 60 is shown.
            if (boostPromote != 0) {
                percent = Math.min(percent, boostPromote) + (int) (Math.random() * 1.0);
            }
        }

        // Memory counts as normal when usage is below boostThreshold, or a boost ran within 30 min,
        // or a toolbar boost was recorded today.
        boolean lastBoostLowPressure = percent < BoostCardPage.boostThreshold || (System.currentTimeMillis() - PrefsHelper.getLong("last_boost_time", 0) < graceWindow);
        boolean noActionToday = !DateUtil.isToday(PrefsHelper.getLong("toolbar_boost_action_time", 0));
        boolean memoryNormal = lastBoostLowPressure || !noActionToday;

        // Resource 0 clears the warning badge when memory is normal.
        view.setImageViewResource(R.id.iv_toolbar_boost, memoryNormal ? R.drawable.ico_toolbar_boost_normal : R.drawable.ico_toolbar_boost_red);
        view.setImageViewResource(R.id.iv_toolbar_boost_warn, memoryNormal ? 0 : R.drawable.ico_toolbar_warn);
        memoryPercent = percent;

        boolean noAppsOrRecentlySaved = CleanListManager.cleanedApps.size() == 0 || (System.currentTimeMillis() - PrefsHelper.getLong("last_battery_save", 0) < graceWindow);
        boolean lastBoostLongPass = System.currentTimeMillis() - PrefsHelper.getLong("toolbar_boost_action_time", 0) > graceWindow;
        boolean batteryNormal = noAppsOrRecentlySaved || !memoryNormal || !lastBoostLongPass;

        noActionToday = !DateUtil.isToday(PrefsHelper.getLong("toolbar_battery_action_time", 0));

        // Local copy of the cached bar, replaced below when the bar is redrawn.
        Bitmap batteryBitmap = this.batteryBitmap;

        int batteryPercent = BatteryTracker.availBatteryPercent();
        // 电量变化或尚无缓存时重新绘制电池图
        if (lastBatteryPercent != batteryPercent || batteryBitmap == null) {
            View batteryView = notifyView.findViewById(R.id.rel_battery_view);
            PowerBoostProgressBar batteryProgressBar = (PowerBoostProgressBar) batteryView.findViewById(R.id.battery_progress);
            batteryProgressBar.setMaxProgress(100f);
            // Below 30 percent the bar and icon turn red, otherwise green. The icon is set only on
            // a redraw, so a refresh that reuses the cached bitmap sends no icon for
            // iv_toolbar_battery.
            if (batteryPercent < 30) {
                batteryProgressBar.setProgressColor(ResourceUtil.getColor(R.color.color_7AFD5B5B));
                view.setImageViewResource(R.id.iv_toolbar_battery, R.drawable.ico_toolbar_battery_red);
            } else {
                batteryProgressBar.setProgressColor(ResourceUtil.getColor(R.color.color_7A00C858));
                view.setImageViewResource(R.id.iv_toolbar_battery, R.drawable.ico_toolbar_battery_normal);
            }

            batteryProgressBar.setProgress(batteryPercent);
            // The detached view is measured with UNSPECIFIED specs so it takes the size it asks
            // for, then laid out to that size; without this it has no bounds to draw into.
            batteryView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            batteryView.layout(0, 0, batteryView.getMeasuredWidth(), batteryView.getMeasuredHeight());
            batteryView.invalidate();

            batteryView.buildDrawingCache();
            // The stored bitmap is the view's own drawing cache, kept both in the field and in the
            // local used below.
            this.batteryBitmap = batteryBitmap = batteryView.getDrawingCache();
        }

        // Updated after the redraw test so the next refresh compares against this reading.
        lastBatteryPercent = batteryPercent;

        // getDrawingCache can return null, and then the image view keeps the layout's content.
        if (batteryBitmap != null) {
            view.setImageViewBitmap(R.id.iv_battery_progress, batteryBitmap);
        }

        // The stored percent is truncated to an int, while the comparison below uses the raw
        // value.
        int storagePercent = (int) ScreenUtil.storagePercent();
        // Storage counts as fine below 30 percent or within 2 hours (7,200,000 ms) of a junk
        // clean.
        boolean storageUsageLowOrCleaned = (ScreenUtil.storagePercent() < 30) || (System.currentTimeMillis() - PrefsHelper.getLong("last_junk_clean", 0) < 2 * 60 * 60 * 1000);
        boolean boostActionLongAgo = System.currentTimeMillis() - PrefsHelper.getLong("toolbar_boost_action_time", 0) > graceWindow;
        // Storage is also treated as normal when memory is already flagged or a toolbar boost ran
        // in the last 30 minutes, so the memory warning takes priority. Example: storage at 80
        // percent, last clean 3 hours ago, memory normal and last toolbar boost 1 hour ago give
        // storageNormal false.
        boolean storageNormal = storageUsageLowOrCleaned || !memoryNormal || !boostActionLongAgo;

        noActionToday = !DateUtil.isToday(PrefsHelper.getLong("toolbar_clean_action_time", 0));
        // A toolbar clean recorded today keeps the clean icon normal even when storageNormal is
        // false; otherwise the red icon and the warning badge are shown.
        view.setImageViewResource(R.id.iv_toolbar_clean, storageNormal || !noActionToday ? R.drawable.ico_toolbar_clean_normal : R.drawable.ico_toolbar_clean_red);
        view.setImageViewResource(R.id.iv_toolbar_clean_warn, storageNormal || !noActionToday ? 0 : R.drawable.ico_toolbar_warn);
        this.storagePercent = storagePercent;

        int cpuUsage = ProcessUtils.getRealTimeCpuInfoWithFilter();
        // Usage below 70, or within 30 min of a high-use alert, counts as normal. Normal uses the
        // teal colour; otherwise red with a warning icon.
        boolean cpuNormal = cpuUsage < 70 || (System.currentTimeMillis() - PrefsHelper.getLong("last_cpu_much_usage_time", 0) < graceWindow);

        // The third argument is true only when the reading differs from the previous refresh,
        // which makes the ring invalidate.
        Bitmap cpuCircleBitmap = drawCpuCircle(cpuUsage, cpuNormal, lastCpuPercent != cpuUsage);
        view.setImageViewBitmap(R.id.iv_toolbar_cpu_circle, cpuCircleBitmap);

        boolean isLanguageTr = LocaleUtil.get().getLanguage().equals("tr");

        view.setTextViewText(R.id.tv_cpu_percent, FormatUtils.formatLocaleInteger(cpuUsage));

        // The number and the percent sign share the ring's colour.
        view.setTextColor(R.id.tv_cpu_percent, getResources().getColor(cpuNormal ? R.color.color_FF00C8C3 : R.color.color_FFFD5B5B));
        view.setImageViewResource(R.id.iv_toolbar_cpu_warn, cpuNormal ? 0 : R.drawable.ico_toolbar_warn);
        // There are two unit views: Turkish fills the tr one and every other language fills the
        // others one, and null clears the unused view.
        view.setTextViewText(R.id.tv_precent_unit_language_tr, isLanguageTr ? "%" : null);
        view.setTextViewText(R.id.tv_precent_unit_language_others, isLanguageTr ? null : "%");

        view.setTextColor(R.id.tv_precent_unit_language_tr, getResources().getColor(cpuNormal ? R.color.color_FF00C8C3 : R.color.color_FFFD5B5B));
        view.setTextColor(R.id.tv_precent_unit_language_others, getResources().getColor(cpuNormal ? R.color.color_FF00C8C3 : R.color.color_FFFD5B5B));
        lastCpuPercent = cpuUsage;

        String[] speed = NetworkMonitor.instance().getTotalNetworkSpeedString();
        // Element 0 is shown as download speed and element 1 as upload speed.
        view.setTextViewText(R.id.tv_toolbar_down_speed, speed[0]);
        view.setTextViewText(R.id.tv_toolbar_up_speed, speed[1]);

        // Labels are set on every refresh so they follow the locale updated at the top of this
        // method.
        view.setTextViewText(R.id.tv_boost, ResourceUtil.getString(R.string.toolbar_boost));
        view.setTextViewText(R.id.tv_cpu, ResourceUtil.getString(R.string.toolbar_cpu));
        view.setTextViewText(R.id.tv_clean, ResourceUtil.getString(R.string.toolbar_clean));
        view.setTextViewText(R.id.tv_battery, ResourceUtil.getString(R.string.toolbar_battery));

        // Each tap area fires a broadcast with its own action string and request code, 1 to 6, so
        // the six PendingIntents stay separate.
        Intent intentBoost = new Intent("smart.booster.antivirus.action.BOOST");
        PendingIntent operationBoost = PendingIntent.getBroadcast(this, 1, intentBoost, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.layout_boost, operationBoost);

        Intent intentCpu = new Intent("smart.booster.antivirus.action.CPU");
        // Temperature is read on every refresh and carried as an extra of the CPU broadcast.
        int temperature = BatteryUtils.getDeviceTemperature(this);
        intentCpu.putExtra("org_temperature", temperature);

        // FLAG_UPDATE_CURRENT replaces the extra in the existing PendingIntent, so a tap reports
        // the temperature from the latest refresh.
        PendingIntent operationCpu = PendingIntent.getBroadcast(this, 2, intentCpu, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.layout_cpu, operationCpu);

        Intent intentClean = new Intent("smart.booster.antivirus.action.CLEAN");
        PendingIntent operationClean = PendingIntent.getBroadcast(this, 3, intentClean, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.layout_clean, operationClean);

        Intent intentSecurity = new Intent("smart.booster.antivirus.action.SECURITY_SCAN");
        PendingIntent operationSecurity = PendingIntent.getBroadcast(this, 4, intentSecurity, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.layout_security, operationSecurity);

        Intent intentBattery = new Intent("smart.booster.antivirus.action.BATTERY");
        PendingIntent operationBattery = PendingIntent.getBroadcast(this, 5, intentBattery, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.layout_battery, operationBattery);

        Intent intentNetwork = new Intent("smart.booster.antivirus.action.NETWORK");
        PendingIntent operationNetwork = PendingIntent.getBroadcast(this, 6, intentNetwork, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.layout_network, operationNetwork);

        return view;
    }
}
