/*
 * Shows one app's battery, network or CPU detail, chosen by the detail_type intent extra, with
 * status tags and stop and uninstall buttons. onCreate reads the extras, builds the views, starts
 * the ad and the real-time stats, and registers for EventBus events. onDestroy undoes the
 * registration and the stats. Battery and network figures arrive as PowerStatsHolder and EntryList
 * events, while CPU and memory come from cpuRefreshTask, which runs every 3 seconds and posts its
 * texts through TaskScheduler.runOnUiThread. onResume checks again whether the package is stopped
 * and, if so, clears its stored high-use flag and zeroes the CPU figures.
 */
package smart.booster.antivirus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.batterystats.model.AppPowerInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.BatteryInstantManager;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.holder.PowerStatsHolder;
import smart.booster.antivirus.model.holder.EntryList;
import smart.booster.antivirus.model.pojo.AppEntry;
import smart.booster.antivirus.model.pojo.AppItem;
import smart.booster.antivirus.monitor.BatteryFormatter;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.MemoryUtils;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ProcessUtils;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.SpeedFormatter;
import smart.booster.antivirus.thread.TaskScheduler;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds 1 for battery, 2 for network or 3 for CPU, as initViews picks the title and layout
     * from it. It is -1 when the extra is missing, and then the activity finishes.
     */
    private int detailType;

    private TextView speedDownText;
    private TextView speedUpText;
    private TextView powerText;
    private TextView drainText;
    private TextView cpuText;
    private TextView memoryText;

    private TextView tag1Text;
    private TextView tag2Text;
    private TextView tag3Text;

    private AdDisplayController adManager;
    private TextView stopButton;
    private TextView uninstallButton;

    private String packageName;
    /**
     * When true, the name shows the generic system label and tag2 reads running even if the
     * package is stopped.
     */
    private boolean isSystem;

    /**
     * Scheduled only for type 3, with a 3000 ms period, by initAdsAndStats. It is removed in
     * onDestroy, or in refreshStatus once the package is found stopped.
     */
    private Runnable cpuRefreshTask = new Runnable() {
        @Override
        public void run() {
            AppItem info = ProcessUtils.getRealTimeCpuInfoForName(packageName);
            // If there is no real-time entry but the process still has a pid, an entry is built
            // with 0 CPU, as no use was measured. A pid of -1 leaves both texts as they were.
            if (info == null) {
                int pid = ProcessUtils.getPid(packageName);
                if (pid == -1) {
                    return;
                } else {
                    info = new AppItem();
                    info.pid = pid;
                    info.cpuPercent = 0;
                }
            }
            final int cpuUse = info.cpuPercent;
            // The memory size is read by pid before posting, so the UI runnable only formats the
            // two captured final values.
            final long memory = MemoryUtils.getMemorySizebyPid(ApplicationEx.getInstance(), info.pid);
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The percent is built in two steps: for example, cpuUse 12 goes into
                    // format_percent first, and that text goes into cpu_use.
                    cpuText.setText(String.format(ResourceUtil.getString(R.string.cpu_use), String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(cpuUse))));
                    memoryText.setText(String.format(ResourceUtil.getString(R.string.cpu_memory_use), FormatUtils.formatFileSize(ApplicationEx.getInstance(), memory, true)));

                }
            });
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);

        // The default is -1, so a missing extra is caught by the check below.
        detailType = getIntent().getIntExtra("detail_type", -1);
        packageName = getIntent().getStringExtra("package_name");
        isSystem = getIntent().getBooleanExtra("is_system", false);

        // Finishes and returns before any view lookup or EventBus registration, so none of the
        // view fields are set on this path.
        if (-1 == detailType) {
            finish();
            return;
        }

        initViews();
        initAdsAndStats();
        bindClickListeners();
        // Registration comes last, after the views exist. The onEventMainThread handlers follow
        // the EventBus naming for delivery on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a stop or uninstall done on the screens opened by the two
        // buttons shows up when the user comes back.
        refreshStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only type 3 scheduled cpuRefreshTask, so only type 3 has it to remove.
        if (3 == detailType) {
            TaskScheduler.removeScheduledTask(cpuRefreshTask);
        }
        // Pairs with startRealTimeStats in initAdsAndStats.
        BatteryInstantManager.getInstance().stopRealTimeStats(this);
    }

    private void initViews() {
        // The battery title is the default, so any type other than 2 or 3 keeps it. For example,
        // type 5 gets the battery title, and all three layouts below are hidden.
        int titleId = R.string.app_detail_battery;
        if (2 == detailType) {
            titleId = R.string.app_detail_network;
        } else if (3 == detailType) {
            titleId = R.string.app_detail_cpu;
        }
        setPageTitle(titleId);

        ImageView iconView = findViewById(ImageView.class, R.id.iv_app_icon);
        iconView.setImageDrawable(PackageUtil.getPackageIcon(packageName));

        findViewById(TextView.class, R.id.tv_app_name).setText(isSystem ? ResourceUtil.getString(R.string.system) : PackageUtil.getNameByPackage(packageName));

        findViewById(R.id.layout_battery).setVisibility(1 == detailType ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_network).setVisibility(2 == detailType ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_cpu).setVisibility(3 == detailType ? View.VISIBLE : View.GONE);

        speedDownText = findViewById(TextView.class, R.id.tv_speed_down);
        speedUpText = findViewById(TextView.class, R.id.tv_speed_up);

        powerText = findViewById(TextView.class, R.id.tv_power);
        drainText = findViewById(TextView.class, R.id.tv_drain);

        cpuText = findViewById(TextView.class, R.id.tv_cpu);
        memoryText = findViewById(TextView.class, R.id.tv_memory);

        tag1Text = findViewById(TextView.class, R.id.tv_tag1);
        tag2Text = findViewById(TextView.class, R.id.tv_tag2);
        tag3Text = findViewById(TextView.class, R.id.tv_tag3);

        stopButton = findViewById(TextView.class, R.id.tv_stop);
        uninstallButton = findViewById(TextView.class, R.id.tv_uninstall);

        // For each type, tag1 turns red with that type's high-use text when the package matches
        // the one stored under that type's key, and shows a green normal tag otherwise.
        if (1 == detailType) {
            String flaggedPackage = PrefsHelper.getString("draining_fast_package_name", "");
            boolean isFlagged = packageName.equals(flaggedPackage);
            tag1Text.setText((isFlagged) ? R.string.tag_draining_fast : R.string.tag_normal);
            tag1Text.setBackgroundResource((isFlagged) ? R.drawable.btn_red_selector_round100dp : R.drawable.btn_green_selector_round100dp);
            tag3Text.setText(R.string.tag_background_drain);
        } else if (2 == detailType) {
            String flaggedPackage = PrefsHelper.getString("network_high_use_package_name", "");
            boolean isFlagged = packageName.equals(flaggedPackage);
            tag1Text.setText((isFlagged) ? R.string.tag_network_high_use : R.string.tag_normal);
            tag1Text.setBackgroundResource((isFlagged) ? R.drawable.btn_red_selector_round100dp : R.drawable.btn_green_selector_round100dp);
            tag3Text.setText(R.string.tag_background_network_use);
        } else if (3 == detailType) {
            String flaggedPackage = PrefsHelper.getString("cpu_high_use_package_name", "");
            boolean isFlagged = packageName.equals(flaggedPackage);
            tag1Text.setText((isFlagged) ? R.string.tag_cpu_high_use : R.string.tag_normal);
            tag1Text.setBackgroundResource((isFlagged) ? R.drawable.btn_red_selector_round100dp : R.drawable.btn_green_selector_round100dp);
            tag3Text.setText(R.string.tag_background_cpu_use);
        }
        // Only a stopped, non-system package shows stopped. A system package always shows running.
        tag2Text.setText((PackageUtil.isPackageStopped(packageName) && !isSystem) ? R.string.tag_stopped : R.string.tag_running);
    }

    /**
     * Updates the buttons and tags from the current package state. It runs from onResume, after
     * initViews has set the view fields.
     */
    private void refreshStatus() {
        boolean isStopped = PackageUtil.isPackageStopped(packageName);
        stopButton.setEnabled(!isStopped);
        if (isStopped) {
            // A stopped app is shown as normal, which matches the flag cleared below.
            tag1Text.setText(R.string.tag_normal);
        }
        tag2Text.setText((isStopped && !isSystem) ? R.string.tag_stopped : R.string.tag_running);
        // Uninstall is enabled only while the package is still installed.
        uninstallButton.setEnabled(PackageUtil.isAppInstalled(packageName));

        if (isStopped) {
            clearHighUseFlag();
            // Cancels the CPU polling and shows 0 percent and 0 bytes, so the last sampled values
            // do not stay on screen.
            if (3 == detailType) {
                TaskScheduler.removeScheduledTask(cpuRefreshTask);
                cpuText.setText(String.format(ResourceUtil.getString(R.string.cpu_use), String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(0))));
                memoryText.setText(String.format(ResourceUtil.getString(R.string.cpu_memory_use), FormatUtils.formatFileSize(ApplicationEx.getInstance(), 0L, true)));
            }
        }
    }

    /**
     * Clears the stored high-use key for this type only when it names this package, so a flag on
     * another package is left alone. Types outside 1 to 3 change nothing.
     */
    private void clearHighUseFlag() {
        switch (detailType) {
            case 1:
                String flaggedPackage = PrefsHelper.getString("draining_fast_package_name", "");
                if (packageName.equals(flaggedPackage)) {
                    PrefsHelper.setString("draining_fast_package_name", "");
                }
                break;
            case 2:
                flaggedPackage = PrefsHelper.getString("network_high_use_package_name", "");
                if (packageName.equals(flaggedPackage)) {
                    PrefsHelper.setString("network_high_use_package_name", "");
                }
                break;
            case 3:
                flaggedPackage = PrefsHelper.getString("cpu_high_use_package_name", "");
                if (packageName.equals(flaggedPackage)) {
                    PrefsHelper.setString("cpu_high_use_package_name", "");
                }
                break;
        }
    }

    private void initAdsAndStats() {
        // Anchored to the decor view, with AdMob type 2 and banner false, so AdViewConfig uses its
        // 250 dp height.
        adManager = new AdDisplayController(new BoostResultAdViewConfig(getWindow().getDecorView(), "", "YOUR_ADMOB_DETAIL_AD_UNIT_ID", 2, "", false));
        adManager.refreshAD();

        if (3 == detailType) {
            // With an initial delay of 0, the first CPU sample is taken at once, and then one
            // every 3000 ms.
            TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0L, 3000L, cpuRefreshTask);
        }
        BatteryInstantManager.getInstance().startRealTimeStats(this);
    }

    private void bindClickListeners() {
        bindClicks(new int[]{
                R.id.tv_stop, R.id.tv_uninstall
        }, this);
    }

    /**
     * Fills the battery texts from each stats event, but only for type 1.
     */
    public void onEventMainThread(PowerStatsHolder holder) {
        if (1 == detailType) {
            double power = 0;
            double drain = 0;
            boolean found = false;
            // For a stopped package the lookup is skipped, so power and drain show 0.
            if (!PackageUtil.isPackageStopped(packageName)) {
                List<AppPowerInfo> powerList = holder.stats.appList;
                // The first entry whose package matches wins, and the loop stops there.
                for (AppPowerInfo info : powerList) {
                    if (info.packageName.equals(packageName)) {
                        found = true;
                        power = info.power;
                        drain = info.drain;
                        break;
                    }
                }

                // the flagged package is shown with 0 power and drain when it is missing from the stats
                String flaggedPackage = PrefsHelper.getString("draining_fast_package_name", "");
                if (packageName.equals(flaggedPackage) && !found) {
                    found = true;
                    power = 0;
                    drain = 0;
                }
            }

            powerText.setText(BatteryFormatter.powerFormat(power));
            drainText.setText(BatteryFormatter.drainFormat(drain));
        }
    }

    /**
     * Fills the network speeds from each EntryList event, but only for type 2. Entries are matched
     * by their name field against the package name, and with no match both directions show 0.
     */
    public void onEventMainThread(EntryList entryList) {
        if (2 == detailType) {
            long downSpeed = 0;
            long upSpeed = 0;
            for (AppEntry app : entryList.entries) {
                if (app.name.equals(packageName)) {
                    downSpeed = app.downSpeed;
                    upSpeed = app.upSpeed;
                    break;
                }
            }
            speedDownText.setText(" " + SpeedFormatter.speedToStringCeil(downSpeed));
            speedUpText.setText(" " + SpeedFormatter.speedToStringCeil(upSpeed));
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_stop:
                // The package name is read again from the intent rather than from the packageName
                // field. onResume then reflects any stop done on that screen.
                PackageUtil.showInstalledAppDetails(getIntent().getStringExtra(
                        "package_name"));
                break;
            case R.id.tv_uninstall:
                PackageUtil.showUninstallActivity(getIntent().getStringExtra(
                        "package_name"));
                break;


        }
    }

    /**
     * Uses the big boost-result Facebook layout, and sets the margins and the media padding to 0
     * instead of the base 6 dp padding.
     */
    private class BoostResultAdViewConfig extends AdViewConfig {

        public BoostResultAdViewConfig(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
            super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_boost_result;
        }

        @Override
        public int getAdViewMarginLeft() {
            return 0;
        }

        @Override
        public int getAdViewMarginRight() {
            return 0;
        }

        @Override
        public int getMediaViewPaddingLeft() {
            return 0;
        }

        @Override
        public int getMediaViewPaddingRight() {
            return 0;
        }
    }
}
