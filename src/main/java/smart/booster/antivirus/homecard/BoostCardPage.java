/*
 * Drives the home boost card page: memory usage as a wave with a percent, CPU temperature bars,
 * battery level, network speed and name, real-time drain, a top-three battery usage ranking and an
 * ad. doInit builds the views, binds clicks and registers a connectivity receiver. A RefreshTask
 * scheduled every 2000 ms calls updateData, which stores memory and temperature readings in atomic
 * fields and posts updateBoostView and updateTemperatureView to the UI thread. The visibility
 * callbacks start and stop the task, the wave and real-time battery stats, and onDestroy releases
 * the task and the receiver. Several cards switch between a normal and a best layout depending on
 * whether a PrefsHelper timestamp is within the last 1800000 ms (30 minutes).
 */
package smart.booster.antivirus.homecard;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import smart.booster.antivirus.R;
import smart.booster.antivirus.activity.BatteryInstantActivity;
import smart.booster.antivirus.activity.BatteryRankActivity;
import smart.booster.antivirus.activity.BatterySaveActivity;
import smart.booster.antivirus.activity.ShortcutActivity;
import smart.booster.antivirus.activity.CoolerActivity;
import smart.booster.antivirus.activity.NetworkStatusActivity;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.broadcast.NetworkChangeReceiver;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.BatteryInstantManager;
import smart.booster.antivirus.manager.BatteryTracker;
import smart.booster.antivirus.manager.CleanListManager;
import smart.booster.antivirus.manager.CleanMonitor;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.NetworkMonitor;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.manager.ServerConfigManager;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.BatteryFormatter;
import smart.booster.antivirus.monitor.BatteryUtils;
import smart.booster.antivirus.monitor.DisplayUtils;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.MemoryUtil;
import smart.booster.antivirus.monitor.NetworkTypeNames;
import smart.booster.antivirus.monitor.NetworkUtils;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.monitor.SpeedFormatter;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.monitor.ToastUtil;
import smart.booster.antivirus.model.holder.BatteryInfo;
import smart.booster.antivirus.model.holder.PowerStatsHolder;
import smart.booster.antivirus.model.holder.EntryList;
import smart.booster.antivirus.model.holder.NetworkItem;
import smart.booster.antivirus.model.pojo.AppEntry;
import smart.booster.antivirus.model.pojo.TaskRecord;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.ui.page.BasePage;
import smart.booster.antivirus.view.BoostColorProgressBar;
import smart.booster.antivirus.view.CircleProgressBar;
import smart.booster.antivirus.view.MainPageScrollView;
import smart.booster.antivirus.view.wave.WaveView;
import com.batterystats.core.StatsManager;
import com.batterystats.model.AppUsage;

public class BoostCardPage extends BasePage implements View.OnClickListener, MainPageScrollView.ScrollListener {
    /**
     * Memory percent at or above which updateBoostView paints the wave and button red, unless a
     * boost ran within the last 30 minutes. It is public and static, so a change affects every
     * instance.
     */
    public static int boostThreshold = 60;
    private MainPageScrollView scrollView;
    private ViewGroup cardRoot;
    private WaveView waveView;
    private TextView downSpeedText;
    private TextView upSpeedText;
    private TextView networkNameText;
    private TextView cpuTempDesc;
    private BoostColorProgressBar tempProgress;
    private BoostColorProgressBar tempBestProgress;
    private BoostColorProgressBar batteryProgress;
    private BoostColorProgressBar batteryBestProgress;
    private RefreshTask refreshTask;
    /**
     * Refilled on a background thread in pageOnResume and cloned into the boost intent in
     * startBoostActivity. Both places lock on the list itself, so a reader never sees it half
     * replaced.
     */
    private ArrayList<TaskRecord> canCleanList = new ArrayList<>();
    /**
     * Filled by getBatteryAppCount on a background thread and cloned into the battery save intent
     * in onClick, both under a lock on this list.
     */
    private ArrayList<TaskRecord> batteryApps = new ArrayList<>();
    /**
     * Written by updateData on the scheduler and read on the UI thread by updateTemperatureView
     * and startCoolerActivity, hence the atomic holder.
     */
    private AtomicInteger temperature = new AtomicInteger(0);
    private long downloadSpeed;
    private long uploadSpeed;
    /**
     * Set by onScroll. While it is true, the network speed and power stats events are applied, the
     * wave stays stopped and becomeVisible also refreshes the ad.
     */
    private boolean scrolledDown = false;
    /**
     * Once showAllAnim sets this, later calls start no animations. Only pageOnResume clears it,
     * and only when the main-animation flag is set.
     */
    private AtomicBoolean animRunning = new AtomicBoolean(false);
    /**
     * Set by showAllAnim. While it is true, updateBoostView writes the percent text directly
     * instead of waiting for an animation.
     */
    private AtomicBoolean percentVisible = new AtomicBoolean(false);
    /**
     * Percent currently on screen. showAllAnim uses it as the start value of the count and wave
     * animations.
     */
    private AtomicInteger displayPercent = new AtomicInteger(0);
    /**
     * Holds MemoryUtil.total(). usedMemory holds that total minus MemoryUtil.available(). Both are
     * refreshed by updateData.
     */
    private AtomicLong totalMemory = new AtomicLong(0);
    private AtomicLong usedMemory = new AtomicLong(0);
    /**
     * Upper cap on the displayed memory percent, read from PrefsHelper. 0 means no cap.
     */
    private AtomicInteger keepBoostPromotion = new AtomicInteger(0);
    /**
     * used * 100 / total, computed in updateBoostView and used as the target of the animations.
     */
    private AtomicInteger boostPercent = new AtomicInteger(0);
    /**
     * Copy of the entries from the latest EntryList event that passed the visibility and scroll
     * checks.
     */
    private ArrayList netSpeedList;
    /**
     * Set by BoostAdView.onAdShow. While it is false, becomeVisible keeps trying to load and
     * refresh the ad.
     */
    private boolean adShown;
    /**
     * Cached once a width is read and applied to cpuTempDesc on each later temperature update.
     */
    private int tempDescWidth;//标记cpu温度大小的宽度
    private AdDisplayController boostAd;
    /**
     * Registered in doInit. onDestroy unregisters it and nulls the field, so a second onDestroy
     * does not unregister it again.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Does no setup itself. Views, listeners and the receiver are set up in doInit.
     */
    public BoostCardPage(Activity activity, int layoutResId, boolean lazyInit) {
        super(activity, layoutResId, lazyInit);
    }

    @Override
    protected void doInit() {
        // init runs first so the card content is attached to the scroll view before setUpListeners
        // looks up the clickable views by id.
        init();
        setUpListeners();
        registerNetWorkStateChangeReceiver();
    }

    /**
     * Registers a new NetworkChangeReceiver for CONNECTIVITY_ACTION on the activity from
     * activityRef. The field keeps it so onDestroy can unregister it.
     */
    public void registerNetWorkStateChangeReceiver () {
        this.networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activityRef.get().registerReceiver(networkReceiver,intentFilter);
    }
    /**
     * init
     **/
    public void init() {
        // This page becomes the scroll view's listener, so scroll snaps reach onScroll.
        scrollView = findViewById(MainPageScrollView.class, R.id.view_suction_card_view);
        scrollView.setListener(this);

        // The card content is inflated without a parent. The cast on the next line therefore
        // depends on the layout giving layout_stub a LinearLayout parent, or it throws
        // ClassCastException.
        cardRoot = (ViewGroup) View.inflate(ApplicationEx.getInstance(), R.layout.layout_boost_card_root, null);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardRoot.findViewById(R.id.layout_stub).getLayoutParams();
        params.height = DisplayUtils.stubHeight;
        cardRoot.findViewById(R.id.layout_stub).setLayoutParams(params);
        cardRoot.findViewById(R.id.layout_cardview_wrapper).setMinimumHeight(DisplayUtils.cardMinHeight);
        scrollView.prepareContent(activityRef.get(), cardRoot);
        scrollView.setShadowBrotherView(findViewById(R.id.shadow_brother_view));
        // Pairs placeholder ids inside the card content with the wave and memory button on the
        // page, using an anonymous HashMap subclass whose initializer block fills the map.
        scrollView.bindStubAction(new HashMap<Integer, View>() {
            {
                put(R.id.layout_wave_stub, findViewById(R.id.view_wave));
                put(R.id.tv_memory_desc_stub, findViewById(R.id.tv_memory_desc));
            }
        });
        scrollView.setVerticalScrollBarEnabled(false);

        waveView = findViewById(WaveView.class, R.id.view_wave);
        // The wave starts animating at once. onScroll and the visibility callbacks stop and
        // restart it later.
        waveView.onVisibleChanged(View.VISIBLE);

        // Shows 0 to match displayPercent's initial 0, so the first showAllAnim counts up from 0
        // to the measured percent.
        findViewById(TextView.class, R.id.tv_memory_percent).setText(formatPercent(0));

        //brush
        tempProgress = (BoostColorProgressBar) cardRoot.findViewById(R.id.view_temperature_progressbar);
        // First level 60, the same degree value above which updateTemperatureView colors the
        // temperature red.
        tempProgress.setFirstLevel(60);
        tempProgress.setFirstProgressColor(ResourceUtil.getColor(R.color.color_7AFFFFFF));
        tempProgress.setSecondProgressColor(ResourceUtil.getColor(R.color.color_7AFFFFFF));

        tempBestProgress = (BoostColorProgressBar) cardRoot.findViewById(R.id.view_temperature_progressbar_best);
        tempBestProgress.setSecondProgressColor(ResourceUtil.getColor(R.color.color_7A00C858));

        cpuTempDesc = (TextView)cardRoot.findViewById(R.id.tv_cpu_temp_des);
        //battery
        batteryProgress = (BoostColorProgressBar) cardRoot.findViewById(R.id.view_battery_progressbar);
        batteryProgress.setSecondProgressColor(ResourceUtil.getColor(R.color.color_7AFFFFFF));
        // Both battery bars start at BatteryTracker's current percent.
        // onEventMainThread(BatteryInfo) keeps them current afterwards.
        batteryProgress.setProgress(BatteryTracker.getInstance().availBatteryPercent());

        batteryBestProgress = (BoostColorProgressBar) cardRoot.findViewById(R.id.view_battery_progressbar_best);
        batteryBestProgress.setSecondProgressColor(ResourceUtil.getColor(R.color.color_7A00C858));
        batteryBestProgress.setProgress(BatteryTracker.getInstance().availBatteryPercent());

        downSpeedText = (TextView) cardRoot.findViewById(R.id.down_network_speed_txt);
        upSpeedText = (TextView) cardRoot.findViewById(R.id.up_network_speed_txt);
        networkNameText = (TextView) cardRoot.findViewById(R.id.tv_network_name);

        // Fills every card once at init. pageOnResume and becomeVisible repeat these updates
        // later.
        updateBatteryCard();
        initBatteryCard();
        loadNetworkSpeed();
        updateBatteryRankCard();
        // Only one RefreshTask is ever created, so the same instance can later be passed to
        // removeScheduledTask. It first runs at delay 0 and then every 2000 ms.
        if (refreshTask == null) {
            refreshTask = new RefreshTask();
            TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(0, 2000, refreshTask);
        }
        // Loads the ad only if the page is already visible. Otherwise becomeVisible retries.
        loadBoostAd();

        //设置字体
        FontHelper.setFontTypeTransation(
                getView(),new int[]{
                        R.id.tv_app_num,
                        R.id.tv_cpu_temp,
                        R.id.tv_memory_percent,
                        R.id.tv_memory_desc,
                        R.id.tv_app_des,
                        R.id.tv_ram_des,
                        R.id.tv_cpu_temp_des,
                        R.id.down_network_speed_txt,
                        R.id.up_network_speed_txt,
                        R.id.tv_network_name,
                        R.id.tv_instant_battery_title,
                        R.id.tv_boost_power,
                        R.id.tv_boost_drain,
                        R.id.tv_boost_instant_battery_check,
                        R.id.tv_realtime_power,
                        R.id.tv_realtime_drain,
                        R.id.tv_battery_usage_rank,
                        R.id.tv_battery_rank_app_name_0,
                        R.id.tv_battery_rank_app_name_1,
                        R.id.tv_battery_rank_app_name_2,
                        R.id.tv_battery_rank_app_percent_0,
                        R.id.tv_battery_rank_app_percent_1,
                        R.id.tv_battery_rank_app_percent_2,
                        R.id.tv_battery_rank_view_more,
                        R.id.tv_network_security,
                        R.id.tv_network_security_more,
                        R.id.tv_network_name_title,
                }
        );
    }

    private void setUpListeners() {
        // Routes each listed view to onClick. Both the wave and the memory button lead to
        // startBoostActivity.
        bindClicks(new int[]{
                R.id.layout_cpu_cooler,
                R.id.layout_battery_save,
                R.id.layout_network_security,
                R.id.view_wave,
                R.id.tv_memory_desc,
                R.id.layout_draining_battery,
                R.id.layout_boost_card_battery_usage_rank,
        }, this);
    }

    private void loadBoostAd() {
        // Creates the controller at most once, and only when the server config enables the main
        // boost ad and the page is visible.
        if (boostAd == null && ServerConfigManager.getInstance().isMainBoostAdEnable() && visible) {
            boostAd = new AdDisplayController(new BoostAdView(getView(), "", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", 2, "", false));
            // Asks the controller to load a new ad after the current one is clicked.
            boostAd.setRefreshWhenClicked(true);
            boostAd.refreshAD();
        }

    }

    @Override
    public void becomeVisible() {
        super.becomeVisible();
        //加入实时耗电队列，page不可见时，可以退出实时耗电队列，或者进入实时耗电队列
        BatteryInstantManager.getInstance().startRealTimeStats(this);
        // Views and the refresh task exist only after init, so nothing else runs before that.
        if (didInit()) {
            // Reloads the ad while none has shown yet, or whenever the page is scrolled down.
            if (!adShown || scrolledDown) {
                loadBoostAd();
                if (boostAd != null) {
                    boostAd.refreshAD();
                }
            }
            // The wave is restarted only while the top of the page is in view. When scrolled down,
            // onScroll has stopped it.
            if (!scrolledDown) {
                waveView.onVisibleChanged(View.VISIBLE);
            }
            updateBatteryCard();
            updateTemperatureView();
            // Restarts the 2000 ms refresh that becomeInVisible removed.
            TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(0, 2000, refreshTask);
        }
    }

    @Override
    public void becomeInVisible() {
        super.becomeInVisible();
        //退出实时耗电队列，page不可见时，可以退出实时耗电队列，或者进入实时耗电队列
        BatteryInstantManager.getInstance().stopRealTimeStats(this);
        if (didInit()) {
            // Stops the wave and the periodic refresh while hidden, so no memory or temperature
            // reads happen in the background.
            waveView.onVisibleChanged(View.GONE);
            TaskScheduler.removeScheduledTask(refreshTask);
        }
    }

    @Override
    public void pageOnResume() {
        super.pageOnResume();
        if (didInit()) {
            // Gathers the cleanable list off the UI thread and swaps it in under the list lock, so
            // a boost launched meanwhile clones either the old or the new list whole.
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    ArrayList<TaskRecord> list = CleanMonitor.getInstance().getCanCleanList(true, true);
                    synchronized (canCleanList) {
                        canCleanList.clear();
                        canCleanList.addAll(list);
                    }
                }
            });
            if (didInit()) {
                // When the flag is set, the wave is forced to 100 and red and both animation flags
                // are cleared. showAllAnim below then animates from 100 down to the last
                // boostPercent, for example 100 to 45 over 1000 ms. It also clears the flag and
                // plays the red-to-green button and wave transitions.
                if (PrefsHelper.getBoolean("boost_show_main_anim", false)) {
                    displayPercent.set(100);
                    waveView.setProgress(displayPercent.get());
                    waveView.setAboveWaveColor(ResourceUtil.getColor(R.color.color_FFE54646));
                    waveView.setBelowWaveColor(ResourceUtil.getColor(R.color.color_FF4C323B));
                    findViewById(TextView.class, R.id.tv_memory_desc).setBackgroundResource(R.drawable.btn_red_selector_round100dp);
                    // Without this reset, showAllAnim would skip the animation, because
                    // animRunning stays true after the first run.
                    animRunning.set(false);
                    percentVisible.set(false);
                    findViewById(TextView.class, R.id.tv_memory_percent).setText(formatPercent(displayPercent.get()));
                }
                updateBatteryCard();
                updateTemperatureView();
                initBatteryCard();
                updateBatteryRankCard();
                showAllAnim();
            }
        }

    }

    /**
     * Each run refreshes the memory and temperature data. The scheduler runs it repeatedly until
     * removeScheduledTask receives this same instance.
     */
    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            updateData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic refresh so it no longer touches this page's views.
        TaskScheduler.removeScheduledTask(refreshTask);
        // The null check and reset keep a repeated onDestroy from unregistering the receiver
        // twice.
        if (networkReceiver != null) {
            activityRef.get().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case builds its intent at click time and starts the activity from a task posted to
        // the UI thread after a short delay.
        switch (v.getId()) {
            case R.id.layout_cpu_cooler:
                startCoolerActivity();
                break;
            case R.id.layout_battery_save:
                // Holds the same lock getBatteryAppCount uses while refilling, so the clone is a
                // consistent snapshot.
                synchronized (batteryApps) {
                    final Intent intent = IntentUtil.createActivityStartIntent(activityRef.get(), BatterySaveActivity.class);
                    intent.putExtra("parent_type", "省电页面-首页按钮");
                    // ArrayList.clone is a shallow copy, so later refills of batteryApps do not
                    // change the list handed to the activity.
                    intent.putExtra("app_list", (ArrayList) batteryApps.clone());
                    TaskScheduler.scheduleTaskOnUiThread(150, new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.view_wave:
                startBoostActivity();
                break;
            case R.id.layout_network_security:
                startNetworkSecurity();
                break;
            case R.id.layout_boost_card_battery_usage_rank:
                final Intent info = IntentUtil.createActivityStartIntent(activityRef.get(), BatteryRankActivity.class);
                info.putExtra("parent_type", "耗电排行-主页");
                TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().startActivity(info);
                    }
                });
                break;
            case R.id.tv_memory_desc:
                startBoostActivity();
                break;
            case R.id.layout_draining_battery:
                // Opens the real-time drain screen 200 ms after the click.
                final Intent intent = IntentUtil.createActivityStartIntent(activityRef.get(), BatteryInstantActivity.class);
                intent.putExtra("parent_type", "实时耗电-主页");
                TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * Without a connection, a long toast is shown and nothing is launched.
     */
    private void startNetworkSecurity() {
        if (!NetworkUtils.isConnected(activityRef.get())) {
            ToastUtil.showToast(R.string.scan_need_network_tips, Toast.LENGTH_LONG);
            return;
        }

        final Intent intent = IntentUtil.createActivityStartIntent(activityRef.get(), NetworkStatusActivity.class);
        // Passes the network name currently shown on the card.
        intent.putExtra("network_currnet_status", networkNameText.getText());
        intent.putExtra("parent_type", "实时网速-从主页卡片进入");
        intent.putExtra("back_to_main", true);
        TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
            @Override
            public void run() {
                activityRef.get().startActivity(intent);
            }
        });
    }

    /**
     * Reads memory and temperature into the atomic fields, then posts the view updates to the UI
     * thread.
     */
    public void updateData() {
        totalMemory.set(MemoryUtil.total());
        // Used memory is the total minus available. Both values come from MemoryUtil on each run.
        usedMemory.set(totalMemory.get() - MemoryUtil.available());
        keepBoostPromotion.set(PrefsHelper.getKeepBoostPromotion());
        int originTemp = BatteryUtils.getDeviceTemperature(activityRef.get());
        int keepTemp = PrefsHelper.getKeepTemperature();
        // A nonzero kept temperature caps the reading and then adds 0, 1 or 2. For example, a
        // device reading of 48 with a kept value of 40 gives 40, 41 or 42. A zero kept value
        // leaves the reading unchanged.
        if (keepTemp != 0) {
            originTemp = Math.min(originTemp, keepTemp);
            originTemp += (int) (Math.random() * 3);
        }
        temperature.set(originTemp);

        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBoostView();
                updateTemperatureView();
            }
        });
    }

    public void updateBoostView() {
        // The memory card counts as optimal within 30 minutes of the last boost. A missing
        // timestamp reads as 0, so the elapsed time is huge and the card is not optimal.
        boolean optimal = (System.currentTimeMillis() - PrefsHelper.getLong("last_boost_time", 0) < 1800000L);

        // A zero total is skipped, which avoids dividing by zero. The button text below is still
        // updated.
        if (totalMemory.get() != 0) {
            // The multiplication happens in long before the division, so the result is not
            // truncated early. For example, used 3000 and total 4000 give 75.
            boostPercent.set((int) (usedMemory.get() * 100 / totalMemory.get()));

            if (keepBoostPromotion.get() != 0) {
                // Applies the cap, then adds 0 or 1. A measured 75 with a cap of 50 shows 50 or
                // 51.
                boostPercent.set(Math.min(boostPercent.get(), keepBoostPromotion.get()));
                boostPercent.set(boostPercent.get() + (int) (Math.random() * 2));
            }

            waveView.setProgress(boostPercent.get());

            // Green when below the threshold or recently boosted, red otherwise. With the default
            // threshold of 60, a value of 59 is green and 60 is red unless optimal.
            if (boostPercent.get() < boostThreshold || optimal) {
                waveView.setAboveWaveColor(ResourceUtil.getColor(R.color.color_FF17E269));
                waveView.setBelowWaveColor(ResourceUtil.getColor(R.color.color_3217E269));
                findViewById(TextView.class, R.id.tv_memory_desc).setBackgroundResource(R.drawable.btn_green_selector_round100dp);
            } else {
                waveView.setAboveWaveColor(ResourceUtil.getColor(R.color.color_FFE54646));
                waveView.setBelowWaveColor(ResourceUtil.getColor(R.color.color_FF4C323B));
                findViewById(TextView.class, R.id.tv_memory_desc).setBackgroundResource(R.drawable.btn_red_selector_round100dp);
            }

            // Plays the count and wave animations only on its first call after a reset. Later
            // calls return at once.
            showAllAnim();
            // Once the percent is showing, the text is set directly and recorded as displayed, so
            // the next animation starts from this value.
            if (percentVisible.get()) {
                findViewById(TextView.class, R.id.tv_memory_percent).setText(formatPercent(boostPercent.get()));
            }
            if (percentVisible.get()) {
                displayPercent.set(boostPercent.get());
            }
        }
        // The button and its scroll-view copy get the same label, so both read the same whichever
        // one is in view.
        findViewById(TextView.class, R.id.tv_memory_desc).setText(optimal ? ResourceUtil.getString(R.string.optimal) : ResourceUtil.getString(R.string.boost_do_boost));
        findViewById(TextView.class, R.id.tv_memory_desc_stub).setText(optimal ? ResourceUtil.getString(R.string.optimal) : ResourceUtil.getString(R.string.boost_do_boost));
    }

    /**
     * load network speed
     **/
    private void loadNetworkSpeed() {
        // Reads the per-app list off the UI thread, then sums the speeds on the UI thread. An
        // empty list shows 0 for both directions.
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppEntry> showList = NetworkMonitor.instance().getShowList();

                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadSpeed = 0;
                        uploadSpeed = 0;

                        for (AppEntry appEntry : showList) {
                            downloadSpeed += appEntry.downSpeed;
                            uploadSpeed += appEntry.upSpeed;
                        }

                        downSpeedText.setText(" " + SpeedFormatter.speedToStringForColor(downloadSpeed, R.color.color_7A00C858));
                        upSpeedText.setText(" " + SpeedFormatter.speedToStringForColor(uploadSpeed, R.color.color_7A00C858));
                    }
                });
            }
        });
    }

    @Override
    public void onScroll(int scrollY, int scrollDirection, boolean scrollFinished) {
        // A snap in scroll direction 4 counts as scrolled down and stops the wave. The
        // analytics event is logged only on the change, not on every repeat.
        if (4 == scrollDirection && scrollFinished) {
            if (!scrolledDown) {
                Analytics.logEvent("加速主页上滑");
            }
            scrolledDown = true;
            waveView.onVisibleChanged(View.GONE);
        } else if (3 == scrollDirection && scrollFinished) {
            scrolledDown = false;
            waveView.onVisibleChanged(View.VISIBLE);
        }
    }

    /**
     * 显示所有的动画
     */
    public void showAllAnim() {
        // Animates both the percent text and the wave from displayPercent to boostPercent over
        // 1000 ms each.
        if (!animRunning.get()) {
            animRunning.set(true);
            percentVisible.set(true);
            animatePercent(displayPercent.get(), boostPercent.get());
            animateProgress(displayPercent.get(), boostPercent.get());
            // The flag is cleared before the transitions start, so they play only once per setting
            // of the flag.
            if (PrefsHelper.getBoolean("boost_show_main_anim", false)) {
                PrefsHelper.setBoolean("boost_show_main_anim", false);
                startButtonTransition();
                startColorAnimation();
            }
        }
    }
    public void updateTemperatureView() {
        //显示suction页面的温度view
        findViewById(TextView.class, R.id.tv_cpu_temp).setText(FormatUtils.formatLocaleInteger(temperature.get()));
        findViewById(TextView.class, R.id.tv_cpu_temp_des).setText(FormatUtils.formatLocaleInteger(temperature.get()) + "℃");

        TextView scrollTvCpuTempDes = findViewById(TextView.class, R.id.tv_cpu_temp_des);
        int scrollCpuTempDesWidth = findViewById(TextView.class, R.id.tv_cpu_temp_des).getWidth();
        if(scrollCpuTempDesWidth == 0) {//第一次拿到的宽度是0
            if(scrollTvCpuTempDes.getWidth() > ScreenUtil.dp2Px(24)) {//异常的宽度也要排除
                scrollTvCpuTempDes.measure(scrollTvCpuTempDes.getWidth()+View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                tempDescWidth = scrollTvCpuTempDes.getWidth();
            }
        }

        // Applies the cached width only after a nonzero one has been recorded.
        if(tempDescWidth != 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cpuTempDesc.getLayoutParams();
            layoutParams.width = tempDescWidth;
            cpuTempDesc.setLayoutParams(layoutParams);
        }

        //显示刷子设置的温度
        tempProgress.setProgress(temperature.get());
        tempBestProgress.setProgress(temperature.get());
        //判断使用了降温后的处理
        boolean notOptimal = (System.currentTimeMillis() - PrefsHelper.getLong("last_cooler_time", 0) > 1800000L);
        if (notOptimal) {
            cardRoot.findViewById(R.id.layout_boost_temperature_best).setVisibility(View.GONE);
            cardRoot.findViewById(R.id.layout_boost_temperature_normal).setVisibility(View.VISIBLE);
            // Above 60 the temperature is shown in red, at 60 or below in yellow. For example, 61
            // is red and 60 is yellow.
            if (temperature.get() > 60) {
                findViewById(TextView.class, R.id.tv_cpu_temp).setTextColor(ResourceUtil.getColor(R.color.color_FFE54646));
                findViewById(ImageView.class, R.id.img_boost_temp_front_bg).setBackgroundResource(R.drawable.ico_boost_temp_red);
                findViewById(ImageView.class, R.id.iv_boost_temperature_bg).setBackgroundResource(R.drawable.ico_boost_red_dot);
                findViewById(TextView.class, R.id.tv_temperature_des).setTextColor(ResourceUtil.getColor(R.color.color_FFE54646));
            } else {
                findViewById(TextView.class, R.id.tv_cpu_temp).setTextColor(ResourceUtil.getColor(R.color.color_E0FFB446));
                findViewById(ImageView.class, R.id.img_boost_temp_front_bg).setBackgroundResource(R.drawable.ico_boost_temp_yellow);
                findViewById(ImageView.class, R.id.iv_boost_temperature_bg).setBackgroundResource(R.drawable.ico_boost_yellow_dot);
                findViewById(TextView.class, R.id.tv_temperature_des).setTextColor(ResourceUtil.getColor(R.color.color_E0FFB446));
            }
        } else {
            // Within 30 minutes of cooling, the best layout replaces the normal one and the colors
            // are left unchanged.
            cardRoot.findViewById(R.id.layout_boost_temperature_best).setVisibility(View.VISIBLE);
            cardRoot.findViewById(R.id.layout_boost_temperature_normal).setVisibility(View.GONE);
        }


    }

    /**
     * battery level
     **/
    public void onEventMainThread(BatteryInfo info) {
        final int percent = info.batteryPercent();
        // Battery events can arrive before init. The bars are null until then, so such events are
        // dropped.
        if (didInit()) {
            batteryProgress.setProgress(percent);
            batteryBestProgress.setProgress(percent);
        }
    }

    /**
     * network
     **/
    public void onEventMainThread(final EntryList list) {
        // Applied only while the page is visible and scrolled down. Other events are ignored and
        // the text keeps its last values.
        if (didInit() && visible && scrolledDown) {
            Logger.d("Speedxx", "OnNetworkSpeedDataUpdated: " + list.totalUpSpeed + " " + list.totalDownSpeed);
            // The shallow clone keeps this reference apart from the event's own list.
            netSpeedList = (ArrayList) list.entries.clone();
            downloadSpeed = list.totalDownSpeed;
            uploadSpeed = list.totalUpSpeed;
            downSpeedText.setText(" " + SpeedFormatter.speedToStringForColor(downloadSpeed, R.color.color_7A00C858));
            upSpeedText.setText(" " + SpeedFormatter.speedToStringForColor(uploadSpeed, R.color.color_7A00C858));
        }
    }

    public void onEventMainThread(NetworkItem item) {
        if (didInit()) {
            // A String switch compares with equals. A type matching no case leaves the name text
            // unchanged.
            switch (item.getNetworkConnectType()) {
                case "default":
                    // For the default type, a name is looked up by network type in the table. A
                    // type missing from the table shows as disconnected.
                    if (NetworkTypeNames.typeNames.containsKey(item.getNetworkType())) {
                        networkNameText.setText(NetworkTypeNames.typeNames.get(item.getNetworkType()));
                    } else {
                        networkNameText.setText(R.string.network_disconnect);
                    }
                    break;
                case "connecting":
                    networkNameText.setText(ResourceUtil.getString(R.string.connect_network));
                    break;
                case "connected":
                    // A connected type whose info is not connected shows the failure text and
                    // skips the name lookup.
                    if (!item.getInfo().isConnected()) {
                        networkNameText.setText(ResourceUtil.getString(R.string.connect_fail_network));
                        break;
                    }
                    // Wi-Fi shows the item's title. Other types show the type name from
                    // NetworkUtils.
                    if (item.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
                        networkNameText.setText(item.getTitle());
                    } else {
                        networkNameText.setText(NetworkUtils.getNetWorkTypeName(activityRef.get(), item.getNetworkType()));
                    }
                    break;
                case "scaning":
                    networkNameText.setText(ResourceUtil.getString(R.string.scanning));
                    break;
            }
        }
    }

    private void initBatteryCard() {
        // nothing to initialise here
    }
    /**
     * battery save card UI
     **/
    private void updateBatteryCard() {
        // Not optimal when the last battery save was more than 30 minutes ago. The app count is
        // then computed on a background thread and posted to tv_app_num.
        boolean notOptimal = (System.currentTimeMillis() - PrefsHelper.getLong("last_battery_save", 0) > 1800000L);
        if (notOptimal) {
            cardRoot.findViewById(R.id.layout_boost_battery_best).setVisibility(View.GONE);
            cardRoot.findViewById(R.id.layout_boost_battery_normal).setVisibility(View.VISIBLE);
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    final String appCount = getBatteryAppCount();
                    TaskScheduler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(TextView.class, R.id.tv_app_num).setText(appCount);
                        }
                    });
                }
            });
        } else {
            cardRoot.findViewById(R.id.layout_boost_battery_best).setVisibility(View.VISIBLE);
            cardRoot.findViewById(R.id.layout_boost_battery_normal).setVisibility(View.GONE);
        }
    }

    /**
     * Picks the number of apps to show. With no cleaned apps and the last save over 30 minutes
     * ago, the clean list is reloaded into batteryApps and its size is used. Otherwise a nonempty
     * cleanedApps gives its size, and the remaining case gives 0. For example, three cleaned apps
     * give "3".
     */
    private String getBatteryAppCount() {
        int size = 0;
        if (CleanListManager.cleanedApps.size() == 0 && System.currentTimeMillis() - PrefsHelper.getLong("last_battery_save", 0) > 1800000L) {
            List<TaskRecord> list = CleanListManager.getInstance().getCleanList();
            synchronized (batteryApps) {
                batteryApps.clear();
                batteryApps.addAll(list);
            }
            size = batteryApps.size();
        } else if (CleanListManager.cleanedApps.size() != 0) {
            size = CleanListManager.cleanedApps.size();
        }
        return size > 0 ? FormatUtils.formatLocaleInteger(size) : FormatUtils.formatLocaleInteger(0);
    }

    /**
     * Both branches open ShortcutActivity 200 ms after the click, with a snapshot of canCleanList
     * taken under its lock.
     */
    public void startBoostActivity() {
        long lastBoostTime = PrefsHelper.getLong("last_boost_time", 0);
        long timeElapsed = System.currentTimeMillis() - lastBoostTime;
        if (timeElapsed > 1800000L) {
            final Intent intent = IntentUtil.createActivityStartIntent(activityRef.get(), ShortcutActivity.class);
            intent.putExtra("parent_type", "加速页面-主页");
            synchronized (canCleanList) {
                intent.putExtra("intent_data", (ArrayList) canCleanList.clone());
            }
            TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                @Override
                public void run() {
                    activityRef.get().startActivity(intent);
                }
            });

            // Also clears PrefsHelper.runningTasks when a boost has been recorded and was over an
            // hour ago. For example, two hours ago clears it, while 45 minutes ago or never does
            // not.
            if (lastBoostTime != 0 && timeElapsed > 3600000L) {
                PrefsHelper.runningTasks.clear();
            }
        } else {
            final Intent intent = IntentUtil.createActivityStartIntent(activityRef.get(), ShortcutActivity.class);
            intent.putExtra("parent_type", "加速页面-主页");
            synchronized (canCleanList) {
                intent.putExtra("intent_data", (ArrayList) canCleanList.clone());
            }
            TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                @Override
                public void run() {
                    activityRef.get().startActivity(intent);
                }
            });
        }
    }
    /**
     * Opens CoolerActivity with the current temperature after 200 ms. When the last cooling was
     * recorded and is over an hour old, it also clears PrefsHelper.recentTasks.
     */
    public void startCoolerActivity() {
        long lastCoolerTime = PrefsHelper.getLong("last_cooler_time", 0);
        long timeElapsed = System.currentTimeMillis() - lastCoolerTime;
        if (timeElapsed > 1800000L) {
            final Intent intent = IntentUtil.createActivityStartIntent(activityRef.get(), CoolerActivity.class);
            intent.putExtra("parent_type", "降温页面-主页");
            intent.putExtra("org_temperature", temperature.get());
            TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                @Override
                public void run() {
                    activityRef.get().startActivity(intent);
                }
            });
            if (lastCoolerTime != 0 && timeElapsed > 3600000L) {
                PrefsHelper.recentTasks.clear();
            }
        } else {
            final Intent intent = IntentUtil.createActivityStartIntent(activityRef.get(), CoolerActivity.class);
            intent.putExtra("parent_type", "降温页面-主页");
            intent.putExtra("org_temperature", temperature.get());
            TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                @Override
                public void run() {
                    activityRef.get().startActivity(intent);
                }
            });
        }

    }
    /**
     * animate
     **/

    private void startColorAnimation() {
        int c1 = ResourceUtil.getColor(R.color.color_FFE54646);
        int c2 = ResourceUtil.getColor(R.color.color_FF17E269);

        // Fades the wave's upper color from red to green over 3000 ms using ARGB interpolation.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), c1, c2);
        valueAnimator.setDuration(3000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                waveView.setAboveWaveColor((Integer) animator.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    private void animateProgress(int oldPercent, int percent) {
        // FloatEvaluator takes the boxed ints as Numbers and yields Float values, which the
        // listener truncates to int for the wave.
        final ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), oldPercent, percent);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                waveView.setProgress((int) ((float) animator.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    private void animatePercent(int oldPercent, int percent) {
        // Counts the percent text between the two whole values over 1000 ms.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(oldPercent, percent);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                findViewById(TextView.class, R.id.tv_memory_percent).setText(formatPercent((int) animator.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    private void startButtonTransition() {
        // The TransitionDrawable becomes the button background, and startTransition fades from its
        // first layer to its second over 3000 ms.
        TransitionDrawable transitionDrawable = (TransitionDrawable) ResourceUtil.getDrawable(R.transition.boost_btn_bg_transition);
        // View.setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            findViewById(TextView.class, R.id.tv_memory_desc).setBackgroundDrawable(transitionDrawable);
        } else {
            findViewById(TextView.class, R.id.tv_memory_desc).setBackground(transitionDrawable);
        }

        transitionDrawable.startTransition(3000);
    }

    private String formatPercent(int percent) {
        // Fills the format_percent resource with the number formatted for the locale.
        return String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(percent));
    }

    public static boolean isOptimalForBatterySave() {
        // Inclusive 30-minute window. It is the exact complement of the strictly greater check in
        // updateBatteryCard.
        return (System.currentTimeMillis() - PrefsHelper.getLong("last_battery_save", 0) <= 1800000L);
    }

    public static boolean isOptimalForCpuCooler() {
        // Inclusive 30-minute window matching the strictly greater check in updateTemperatureView.
        return (System.currentTimeMillis() - PrefsHelper.getLong("last_cooler_time", 0) <= 1800000L);
    }
    /**
     * Supplies the big ad layout and 8 dp margins and 24 dp media paddings to AdViewConfig.
     * onAdShow records that an ad has appeared.
     */
    private class BoostAdView extends AdViewConfig {
        public BoostAdView(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
            super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_boost_result;
        }

        @Override
        public int getAdViewMarginLeft() {
            return ScreenUtil.dp2Px(8);
        }

        @Override
        public int getAdViewMarginRight() {
            return ScreenUtil.dp2Px(8);
        }

        @Override
        public int getMediaViewPaddingLeft() {
            return ScreenUtil.dp2Px(24);
        }

        @Override
        public int getMediaViewPaddingRight() {
            return ScreenUtil.dp2Px(24);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // Records the shown ad, so becomeVisible stops reloading it unless the page is
            // scrolled down.
            adShown = true;
        }
    }

    public void onEventMainThread(final PowerStatsHolder instantHolder) {
        // Applied only while the page is visible and scrolled down.
        if (didInit() && visible && scrolledDown) {
            // After 30 minutes the stored fast-drain package and its time are cleared. A stored
            // time of 0 always passes this check and is reset to the same values.
            if (System.currentTimeMillis() - PrefsHelper.getLong("last_drain_fast_time", 0) >= 1800000L) {
                PrefsHelper.setString("draining_fast_package_name", "");
                PrefsHelper.setLong("last_drain_fast_time", 0L);
            }
            String fastPackageName = PrefsHelper.getString("draining_fast_package_name", "");
            // An empty package name shows the plain title. Otherwise the harmful-app tip is filled
            // with the count 1 and parsed as HTML.
            scrollView.findViewById(TextView.class, R.id.tv_instant_battery_title).setText(StringUtils.isEmpty(fastPackageName) ? ResourceUtil.getString(R.string.page_battery_instant) : Html.fromHtml(String.format(ResourceUtil.getString(R.string.battery_harmful_app_tips), FormatUtils.formatLocaleInteger(1))));
            double power = instantHolder.stats.totalPower;
            double mah = instantHolder.stats.totalDrain;
            scrollView.findViewById(TextView.class, R.id.tv_realtime_power).setText(BatteryFormatter.powerFormat(power));
            scrollView.findViewById(TextView.class, R.id.tv_realtime_drain).setText(BatteryFormatter.drainFormat(mah));
        }
    }
    /**
     * 耗电排行
     */
    private void updateBatteryRankCard() {
        ArrayList<AppUsage> usageList = new ArrayList<AppUsage>();
        // Copies the app usages into a new list. The first three entries, in list order, fill the
        // three rank rows.
        usageList.addAll(StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).getStatsData().appUsages);
        if (usageList.size() > 0) {
            cardRoot.findViewById(R.id.tv_battery_rank_tips_nodata).setVisibility(View.GONE);
            cardRoot.findViewById(R.id.tv_battery_rank_view_more).setVisibility(View.VISIBLE);

            cardRoot.findViewById(R.id.img_battery_rank_app_0).setVisibility(View.VISIBLE);
            AppUsage appInfo = usageList.get(0);
            ImageView imageView_0 = (ImageView) cardRoot.findViewById(R.id.img_battery_rank_app_icon_0);
            imageView_0.setImageDrawable(PackageUtil.getPackageIcon(appInfo.packageName));
            TextView textView_0 = (TextView) cardRoot.findViewById(R.id.tv_battery_rank_app_name_0);
            textView_0.setText(PackageUtil.getNameByPackage(appInfo.packageName));

            CircleProgressBar circleProgressBar_0 = (CircleProgressBar) cardRoot.findViewById(R.id.view_battery_consume_circle_bar0);
            // percent is a fraction, so 0.25 fills the circle to 25.
            circleProgressBar_0.setProgress((int) (appInfo.percent * 100));
            TextView textView_percent_0 = (TextView) cardRoot.findViewById(R.id.tv_battery_rank_app_percent_0);
            textView_percent_0.setText(BatteryFormatter.percentFormatPrecise(appInfo.percent, 0));
            // Each later row is shown only if that many entries exist. Missing rows are hidden, so
            // a stale row is never left visible.
            if (usageList.size() > 1) {
                cardRoot.findViewById(R.id.img_battery_rank_app_1).setVisibility(View.VISIBLE);
                appInfo = usageList.get(1);
                ImageView imageView_1 =  (ImageView) cardRoot.findViewById(R.id.img_battery_rank_app_icon_1);
                imageView_1.setImageDrawable(PackageUtil.getPackageIcon(appInfo.packageName));
                TextView textView_1 = (TextView) cardRoot.findViewById(R.id.tv_battery_rank_app_name_1);
                textView_1.setText(PackageUtil.getNameByPackage(appInfo.packageName));
                CircleProgressBar circleProgressBar_1 = (CircleProgressBar) cardRoot.findViewById(R.id.view_battery_consume_circle_bar1);
                circleProgressBar_1.setProgress((int) (appInfo.percent * 100));
                TextView textView_percent_1 = (TextView) cardRoot.findViewById(R.id.tv_battery_rank_app_percent_1);
                textView_percent_1.setText(BatteryFormatter.percentFormatPrecise(appInfo.percent, 0));
                if (usageList.size() > 2) {
                    cardRoot.findViewById(R.id.img_battery_rank_app_2).setVisibility(View.VISIBLE);
                    appInfo = usageList.get(2);
                    ImageView imageView_2 = (ImageView) cardRoot.findViewById(R.id.img_battery_rank_app_icon_2);
                    imageView_2.setImageDrawable(PackageUtil.getPackageIcon(appInfo.packageName));
                    TextView textView_2 = (TextView) cardRoot.findViewById(R.id.tv_battery_rank_app_name_2);
                    textView_2.setText(PackageUtil.getNameByPackage(appInfo.packageName));
                    CircleProgressBar circleProgressBar_2 = (CircleProgressBar) cardRoot.findViewById(R.id.view_battery_consume_circle_bar2);
                    circleProgressBar_2.setProgress((int) (appInfo.percent * 100));
                    TextView textView_percent_2 = (TextView) cardRoot.findViewById(R.id.tv_battery_rank_app_percent_2);
                    textView_percent_2.setText(BatteryFormatter.percentFormatPrecise(appInfo.percent, 0));
                } else {
                    cardRoot.findViewById(R.id.img_battery_rank_app_2).setVisibility(View.GONE);
                }
            } else {
                cardRoot.findViewById(R.id.img_battery_rank_app_1).setVisibility(View.GONE);
                cardRoot.findViewById(R.id.img_battery_rank_app_2).setVisibility(View.GONE);
            }
        } else {
            // With no usage data, the no-data hint replaces every row and the view-more link.
            cardRoot.findViewById(R.id.tv_battery_rank_tips_nodata).setVisibility(View.VISIBLE);
            cardRoot.findViewById(R.id.tv_battery_rank_view_more).setVisibility(View.GONE);

            cardRoot.findViewById(R.id.img_battery_rank_app_0).setVisibility(View.GONE);
            cardRoot.findViewById(R.id.img_battery_rank_app_1).setVisibility(View.GONE);
            cardRoot.findViewById(R.id.img_battery_rank_app_2).setVisibility(View.GONE);
        }
    }
}
