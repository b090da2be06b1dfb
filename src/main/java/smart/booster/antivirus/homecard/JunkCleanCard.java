/*
 * Drives a home-screen card that shows storage use, a junk-clean button and a live CPU panel.
 * doInit builds the views, the ad and the click listeners once. refreshState then chooses a yellow
 * "unoptimized" look or a green "optimal" look, and plays a transition animation when the stored
 * status first flips to optimal. A repeating background task, guarded by an atomic flag, samples
 * CPU use and posts the results back to the UI thread. Visibility callbacks and scroll snaps from
 * the scroll view start and stop that task. Taps open the clean or CPU page after a 200 ms delay.
 */
package smart.booster.antivirus.homecard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.activity.CpuUsageListActivity;
import smart.booster.antivirus.activity.JunkCleanActivity;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.whitelist.InstalledPackageFilter;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.JunkPreScanner;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.manager.ServerConfigManager;
import smart.booster.antivirus.model.holder.TimestampHolder;
import smart.booster.antivirus.model.pojo.AppItem;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.DisplayUtils;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ProcessUtils;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.ui.page.BasePage;
import smart.booster.antivirus.view.CircleProgressBar;
import smart.booster.antivirus.view.MainPageScrollView;

public class JunkCleanCard extends BasePage implements View.OnClickListener, MainPageScrollView.ScrollListener {
    /**
     * Static, so it is shared by every instance in the process; together with the stored daily
     * timestamp it decides whether the fill animation runs.
     */
    static boolean animationPlayed = false;
    TextView junkCleanButton;
    TextView junkCleanButtonStub;
    TextView storagePercentText;
    TextView circleStorageValue;
    CircleProgressBar storageCircleBar;
    TextView romValueText;
    ProgressBar romProgressBar;
    TextView sdcardValueText;
    ProgressBar sdcardProgressBar;
    private AdDisplayController adManager;
    private ViewGroup cardRootView;
    private MainPageScrollView scrollView;
    /**
     * Set by a finished direction-4 scroll and cleared by a finished direction-3 scroll;
     * becomeVisible reads it to decide whether to resume the ad and CPU polling.
     */
    private boolean cleanPageScrolled;//是否上滑过
    /**
     * Becomes true only from CardAdView.onAdShow; onScroll stops requesting ads once it is set.
     */
    private boolean adShown;
    /**
     * Keeps cpuUsageTask from being scheduled twice; it is read and written only inside a block
     * synchronized on cpuUsageTask.
     */
    private AtomicBoolean cpuRefreshRunning = new AtomicBoolean(false);
    public JunkCleanCard(Activity activity, int layoutResId, boolean lazyInit) {
        super(activity, layoutResId, lazyInit);
    }
    @Override
    protected void doInit() {
        // Order matters: initViews creates cardRootView and the view fields that
        // bindClickListeners and refreshState dereference.
        initViews();
        initAd();
        bindClickListeners();
        // While not visible, neither the animation nor polling starts here; becomeVisible starts
        // them later.
        if (visible) {
            if (shouldPlayAnimation()) {
                playStorageAnimations();
            }
            startCpuMonitor();
        }
    }
    /**
     * 首页清理卡片的点击事件
     */
    @Override
    public void onClick(View v) {
        // The three storage targets all open the junk-clean page and differ only in the
        // parent_type label passed along; both CPU targets open the CPU list page.
        switch (v.getId()) {
            case R.id.tv_junk_clean_button:
                startJunkCleanPage("垃圾清理-首页-清理按钮");
                break;
            case R.id.layout_storage_circle:
                startJunkCleanPage("垃圾清理-首页-圆形进度条");
                break;
            case R.id.ll_card_storage_space:
                startJunkCleanPage("垃圾清理-首页-柱状进度条");
                break;
            case R.id.ll_card_cpu_info:
            case R.id.tv_cpu_usage_view:
                startCpuUsagePage("实时cpu-从主页卡片进入");
                break;
            default:
                break;
        }
    }
    @Override
    public void pageOnResume() {
        super.pageOnResume();
        // With lazy init the views may not exist yet, and refreshState dereferences them.
        if (didInit()) {
            refreshState();
        }
    }
    @Override
    public void becomeVisible() {
        super.becomeVisible();
        if (didInit()) {
            // Polling and the ad refresh resume only if the card was left scrolled up;
            // becomeInVisible stops polling but leaves this flag as it was.
            if (cleanPageScrolled) {
                adManager.refreshAD();
                startCpuMonitor();
            }
            if (shouldPlayAnimation()) {
                playStorageAnimations();
            }
        }
    }
    @Override
    public void becomeInVisible() {
        super.becomeInVisible();
        // Safe to call before init or when polling is off, because stopCpuMonitor only acts while
        // the flag is set.
        stopCpuMonitor();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the task whatever the state of cpuRefreshRunning.
        TaskScheduler.removeScheduledTask(cpuUsageTask);
    }
    public void onEventMainThread(TimestampHolder holder) {
        // The holder's content is not read; any such event simply re-evaluates the clean state.
        refreshState();
    }
    private void applyFonts() {
        // Fonts go first to ids in the page view, then to the two sub-cards, which live in the
        // inflated cardRootView and need their own lookups.
        FontHelper.setFontTypeTransation(getView(), new int[]{
                R.id.tv_storage_percent,
                R.id.tv_circle_storage_title,
                R.id.tv_circle_storage_value,
                R.id.tv_junk_clean_button});
        if (cardRootView != null) {
            FontHelper.setFontTypeTransation(cardRootView.findViewById(R.id.ll_card_storage_space), new int[]{
                    R.id.tv_card_title,
                    R.id.tv_rom_value,
                    R.id.tv_rom_action,
                    R.id.tv_sdcard_action});
            FontHelper.setFontTypeTransation(cardRootView.findViewById(R.id.ll_card_cpu_info), new int[]{
                    R.id.tv_card_title,
                    R.id.tv_line_high,
                    R.id.tv_line_low,
                    R.id.tv_usage_first,
                    R.id.tv_usage_second,
                    R.id.tv_usage_third,
                    R.id.tv_cpu_usage, R.id.tv_cpu_usage_view});
        }
    }
    private void initViews() {
        // The card content is inflated separately with no parent and handed to the scroll view
        // through prepareContent, which is why later lookups use cardRootView.findViewById rather
        // than findViewById.
        scrollView = findViewById(MainPageScrollView.class, R.id.view_suction_card_view);
        scrollView.setListener(this);
        cardRootView = (ViewGroup) LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_clean_card_root, null);
        LinearLayout.LayoutParams adjParams = (LinearLayout.LayoutParams) cardRootView.findViewById(R.id.layout_stub).getLayoutParams();
        // The stub height and the wrapper's minimum height come from DisplayUtils, so the card's
        // layout follows those shared values.
        adjParams.height = DisplayUtils.cardStubHeight;
        cardRootView.findViewById(R.id.layout_stub).setLayoutParams(adjParams);
        LinearLayout oriLayout = (LinearLayout) cardRootView.findViewById(R.id.layout_card_wrapper);
        oriLayout.setMinimumHeight(DisplayUtils.cardMinHeight);
        scrollView.prepareContent(activityRef.get(), cardRootView);
        scrollView.setShadowBrotherView(findViewById(R.id.shadow_brother_view));//阴影钉
        // Keys are stub ids inside cardRootView and values are the matching real views in the
        // page, the circle and the clean button.
        scrollView.bindStubAction(new HashMap<Integer, View>() {
            {
                put(R.id.layout_storage_circle_stub, findViewById(R.id.layout_storage_circle));
                put(R.id.tv_junk_clean_button_stub, findViewById(R.id.tv_junk_clean_button));
            }
        });
        junkCleanButton = (TextView) findViewById(R.id.tv_junk_clean_button);
        // The button and its stub always receive the same text in the state methods, so the two
        // stay in sync.
        junkCleanButtonStub = (TextView) cardRootView.findViewById(R.id.tv_junk_clean_button_stub);
        storagePercentText = (TextView) findViewById(R.id.tv_storage_percent);
        circleStorageValue = (TextView) findViewById(R.id.tv_circle_storage_value);
        storageCircleBar = (CircleProgressBar) findViewById(R.id.pb_storage_circle_bar);
        storageCircleBar.setStartAngle(-90);
        storageCircleBar.setClockwise(true);
        romValueText = (TextView) cardRootView.findViewById(R.id.tv_rom_value);
        romProgressBar = (ProgressBar) cardRootView.findViewById(R.id.pb_storage_rom);
        sdcardValueText = (TextView) cardRootView.findViewById(R.id.tv_sdcard_value);
        sdcardProgressBar = (ProgressBar) cardRootView.findViewById(R.id.pb_storage_sdcard);
        // The SD card row is shown only when the external total size is positive; a hidden row
        // still gets text and progress in refreshStorageViews.
        if (ScreenUtil.getExternalSDCardTotalSize() > 0) {
            cardRootView.findViewById(R.id.layout_storage_sdcard).setVisibility(View.VISIBLE);
        } else {
            cardRootView.findViewById(R.id.layout_storage_sdcard).setVisibility(View.GONE);
        }
        // refreshState comes last because it needs every view field assigned above.
        initPlaceholderText();
        applyFonts();
        refreshState();
    }
    private void initPlaceholderText() {
        ((TextView) cardRootView.findViewById(R.id.tv_line_high)).setText(String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(70)));
        ((TextView) cardRootView.findViewById(R.id.tv_line_low)).setText(String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(30)));
        ((TextView) cardRootView.findViewById(R.id.tv_usage_first)).setText(String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(0)));
        ((TextView) cardRootView.findViewById(R.id.tv_usage_second)).setText(String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(0)));
        ((TextView) cardRootView.findViewById(R.id.tv_usage_third)).setText(String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(0)));
        ((TextView) cardRootView.findViewById(R.id.tv_cpu_usage)).setText(getCpuSpannableText(0));
    }
    Runnable cpuUsageTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the scheduler's thread and posts its result to the UI thread, since views
            // may only be touched there.
            final List<AppItem> realTimeCpuUsageList = ProcessUtils.getRealTimeCpuUsageList(15, true);
            List<String> decodedPackages = InstalledPackageFilter.decodedPackages;
            // Iterating from the end keeps the removals from shifting entries that have not been
            // visited yet; entries whose package is in decodedPackages or is literally "top" are
            // dropped.
            for (int i = realTimeCpuUsageList.size() - 1; i >= 0; i--) {
                AppItem item = realTimeCpuUsageList.get(i);
                if (decodedPackages.contains(item.packageName) || item.packageName.equals("top")) {
                    realTimeCpuUsageList.remove(item);
                }
            }
            // The filtered list is captured final and handed to the UI thread whole.
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshCpuCard(realTimeCpuUsageList);
                }
            });
        }
    };
    // 刷新CPU总占用及占用最高的前三个应用
    private void refreshCpuCard(List<AppItem> data) {
        Logger.d("cpu-card", "update card view!");
        // The sum over all remaining entries is cast to int; for entries of 12, 5 and 3 the total
        // becomes 20 and is shown through format_percent after "CPU: ".
        long totalUsage = 0;
        for (AppItem item : data) {
            totalUsage += item.cpuPercent;
        }
        ((TextView) cardRootView.findViewById(R.id.tv_cpu_usage)).setText(getCpuSpannableText((int) totalUsage));
        // The slots are filled in list order; when fewer than three entries remain, the unused
        // slots keep their previous text and icon. With two entries, for example, the third slot
        // keeps the old value or the 0 placeholder.
        if (data.size() > 0) {
            AppItem item = data.get(0);
            ((TextView) cardRootView.findViewById(R.id.tv_usage_first)).setText(String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(item.cpuPercent)));
            ImageView icon = (ImageView) cardRootView.findViewById(R.id.iv_icon_first);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            icon.setImageBitmap(PackageUtil.getPackageBitmapIcon(item.packageName));
        }
        if (data.size() > 1) {
            AppItem item = data.get(1);
            ((TextView) cardRootView.findViewById(R.id.tv_usage_second)).setText(String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(item.cpuPercent)));
            ImageView icon = (ImageView) cardRootView.findViewById(R.id.iv_icon_second);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            icon.setImageBitmap(PackageUtil.getPackageBitmapIcon(item.packageName));
        }
        if (data.size() > 2) {
            AppItem item = data.get(2);
            ((TextView) cardRootView.findViewById(R.id.tv_usage_third)).setText(String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(item.cpuPercent)));
            ImageView icon = (ImageView) cardRootView.findViewById(R.id.iv_icon_third);
            icon.setImageBitmap(PackageUtil.getPackageBitmapIcon(item.packageName));
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
    private void refreshStorageViews() {
        // The values are set at once, with no animation. The bars use an int cast that truncates,
        // while the percent text rounds: 63.8 shows as 64 in the text but as 63 on the circle.
        storagePercentText.setText(getStoragePercentText());
        circleStorageValue.setText(getTotalStorageText());
        storageCircleBar.setProgress((int) ScreenUtil.storagePercent());
        romValueText.setText(getRomSizeText());
        romProgressBar.setProgress((int) ScreenUtil.romPercent());
        sdcardValueText.setText(getSdcardSizeText());
        sdcardProgressBar.setProgress((int) ScreenUtil.sdcardPercent());
    }
    private void showUnoptimizedState() {
        romProgressBar.setProgressDrawable(activityRef.get().getResources().getDrawable(R.drawable.drawable_storage_size_bar_yellow));
        sdcardProgressBar.setProgressDrawable(activityRef.get().getResources().getDrawable(R.drawable.drawable_storage_size_bar_yellow));
        storageCircleBar.setCirclePaintColor(ResourceUtil.getColor(R.color.color_FFFFB446));
        junkCleanButton.setBackgroundResource(R.drawable.btn_yellow_selector_round100dp);
        // A positive prescan size is shown in the button text with a "+" suffix; zero or a
        // negative size falls back to the plain clean label.
        long lastJunkScanResultSize = JunkPreScanner.getInstance().getLastPreScanJunkSize();
        if (lastJunkScanResultSize > 0) {
            // If the formatter returns "120 MB", for example, the string inserted into
            // pre_clean_desc is "120 MB+".
            String sizeInfo = FormatUtils.formatFileSize(activityRef.get(), lastJunkScanResultSize, true) + "+";
            junkCleanButton.setText(String.format(ResourceUtil.getString(R.string.pre_clean_desc), sizeInfo));
            junkCleanButtonStub.setText(String.format(ResourceUtil.getString(R.string.pre_clean_desc), sizeInfo));
        } else {
            junkCleanButton.setText(R.string.junk_clean);
            junkCleanButtonStub.setText(R.string.junk_clean);
        }
        refreshStorageViews();
    }
    private void showOptimalState() {
        // The green counterpart of showUnoptimizedState: the button loses the size and shows the
        // optimal label.
        romProgressBar.setProgressDrawable(ResourceUtil.getDrawable(R.drawable.drawable_storage_size_bar_green));
        sdcardProgressBar.setProgressDrawable(ResourceUtil.getDrawable(R.drawable.drawable_storage_size_bar_green));
        storageCircleBar.setCirclePaintColor(ResourceUtil.getColor(R.color.color_FF17E269));
        junkCleanButton.setBackgroundResource(R.drawable.btn_green_selector_round100dp);
        junkCleanButton.setText(R.string.optimal);
        junkCleanButtonStub.setText(R.string.optimal);
        refreshStorageViews();
    }
    private void refreshState() {
        int hotDot = PrefsHelper.getInt("last_hot_dot_feature", 0);
        // The hot dot is shown only when the stored feature value is exactly 1.
        findViewById(R.id.tv_hotDot_clean).setVisibility(1 == hotDot ? View.VISIBLE : View.GONE);
        if (isOptimal()) {
            // The animation plays only when the stored status was not yet optimal; saving the
            // current status below keeps it to once per change from not-optimal to optimal.
            if (!PrefsHelper.getBoolean("last_junk_clean_status", false)) {//将优化完成状态外沿，保证播放一次动画
                playCleanAnimation();
            } else {
                showOptimalState();
            }
        } else {
            showUnoptimizedState();
        }
        PrefsHelper.setBoolean("last_junk_clean_status", isOptimal());
    }
    private void initAd() {
        // CardAdView supplies the layout and spacing; setRefreshWhenClicked(true) tells the
        // controller to reload after a click.
        adManager = new AdDisplayController(new CardAdView(getView(), "", "ca-app-pub-0000000000000000", 2, "", false));
        adManager.setRefreshWhenClicked(true);
    }
    private void bindClickListeners() {
        findViewById(R.id.tv_junk_clean_button).setOnClickListener(this);
        findViewById(R.id.layout_storage_circle).setOnClickListener(this);
        cardRootView.findViewById(R.id.ll_card_storage_space).setOnClickListener(this);
        cardRootView.findViewById(R.id.ll_card_cpu_info).setOnClickListener(this);
        cardRootView.findViewById(R.id.tv_cpu_usage_view).setOnClickListener(this);
    }
    private void startJunkCleanPage(final String parentEvent) {
        // The activity reference is read when the delayed task runs, not when it is scheduled;
        // parent_type carries the source label from onClick.
        TaskScheduler.scheduleTaskOnUiThread(200L, new Runnable() {
            @Override
            public void run() {
                Intent intent = IntentUtil.createActivityStartIntent(activityRef.get(), JunkCleanActivity.class);
                intent.putExtra("parent_type", parentEvent);
                activityRef.get().startActivity(intent);
            }
        });
    }
    private void startCpuUsagePage(final String parentEvent) {
        TaskScheduler.scheduleTaskOnUiThread(200L, new Runnable() {
            @Override
            public void run() {
                Intent intent = IntentUtil.createActivityStartIntent(activityRef.get(), CpuUsageListActivity.class);
                intent.putExtra("parent_type", parentEvent);
                intent.putExtra("back_to_main", true);//页面关闭后返回到主页 不返回到桌面
                activityRef.get().startActivity(intent);
            }
        });
    }
    /**
     * 获取存储使用百分比文本
     */
    private String getStoragePercentText() {
        // %.0f rounds to the nearest whole number in the default locale, so 45.5 becomes "46"; the
        // result is then placed into format_percent.
        String percentUsageValue = String.format("%.0f", Double.valueOf(ScreenUtil.storagePercent()));
        return String.format(ResourceUtil.getString(R.string.format_percent), percentUsageValue);
    }
    private String getTotalStorageText() {
        long totalRomSize = ScreenUtil.getTotalRomSize();
        // Used space is total minus available, for internal storage and SD card alike. The two are
        // summed, so 64 GB internal with 20 GB free and no SD card shows 44 GB used of 64 GB.
        long usedRomSize = totalRomSize - ScreenUtil.getAvailableRomSize();
        long totalSdcardSize = ScreenUtil.getExternalSDCardTotalSize();
        long usedSdcardSize = totalSdcardSize - ScreenUtil.getExternalSDCardFreeSize();
        return FormatUtils.formatFileSize(activityRef.get(), (usedRomSize + usedSdcardSize), true, "0B")
                + " / " + FormatUtils.formatFileSize(activityRef.get(), totalRomSize + totalSdcardSize, true, "0B");
    }
    //rom已使用和总的
    private SpannableString getRomSizeText() {
        long totalSize = ScreenUtil.getTotalRomSize();
        long usedSize = totalSize - ScreenUtil.getAvailableRomSize();
        String usedSizeString = FormatUtils.formatFileSize(activityRef.get(), usedSize, true, "0B");
        String infoString = usedSizeString + " / " + FormatUtils.formatFileSize(activityRef.get(), totalSize, true, "0B");
        // The color depends only on isOptimal, and the span covers just the used-size prefix,
        // characters 0 to usedSizeString.length(). The ClickableSpan's onClick does nothing; it
        // serves only to color the text and remove the underline.
        final int color = getStatusColor(ScreenUtil.storagePercent());
        SpannableString ss = new SpannableString(infoString);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, 0, usedSizeString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//文字颜色状态发生变化
        return ss;
    }
    private SpannableString getSdcardSizeText() {
        long totalSize = ScreenUtil.getExternalSDCardTotalSize();
        long usedSize = totalSize - ScreenUtil.getExternalSDCardFreeSize();
        String usedSizeString = FormatUtils.formatFileSize(activityRef.get(), usedSize, true, "0B");
        String infoString = usedSizeString + " / " + FormatUtils.formatFileSize(activityRef.get(), totalSize, true, "0B");
        // The SD card text takes the same status color as the internal storage text.
        final int color = getStatusColor(ScreenUtil.storagePercent());
        SpannableString ss = new SpannableString(infoString);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, 0, usedSizeString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//文字颜色状态发生变化
        return ss;
    }
    //CPU占用文本
    private SpannableString getCpuSpannableText(int data) {
        String nameGeneral = "CPU: ";
        String usageText = String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(data));
        String infoString = nameGeneral + usageText;
        final int color = ResourceUtil.getColor(R.color.color_FF00C858);
        SpannableString ss = new SpannableString(infoString);
        // The span starts after the five characters of "CPU: " and runs to the end, so only the
        // percentage is drawn in green.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, nameGeneral.length(), infoString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//文字颜色状态发生变化
        return ss;
    }
    //rom sdcard暂时使用同样的颜色
    private int getStatusColor(double storagePercent) {
        // The argument is not read; the color is green when isOptimal holds and yellow otherwise.
        return isOptimal() ? activityRef.get().getResources().getColor(R.color.color_FF17E269) :
                activityRef.get().getResources().getColor(R.color.color_FFFFB446);
    }
    public static boolean isOptimal() {
        // Optimal requires a prescan size of zero or less and a manual or half-automatic clean
        // stored within the last 7,200,000 ms. With no junk and a clean 90 minutes ago it is true;
        // with 1 byte of junk it is false regardless of time. A missing timestamp defaults to 0,
        // so the elapsed time is huge and that check fails.
        long lastJunkScanResultSize = JunkPreScanner.getInstance().getLastPreScanJunkSize();
        if (lastJunkScanResultSize <= 0) {
            return System.currentTimeMillis() - PrefsHelper.getLong("last_junk_clean", 0L) < TimeUnit.HOURS.toMillis(2) ||
                    //2小时内手动清理过垃圾/2小时内半自动清理过垃圾
                    System.currentTimeMillis() - PrefsHelper.getLong("last_half_junk_clean", 0L) < TimeUnit.HOURS.toMillis(2);
        }
        return false;
    }
    private boolean shouldPlayAnimation() {
        // True when the last play was not today or nothing has played yet in this process; a new
        // process on the same day therefore plays it once more.
        return !DateUtil.isToday(PrefsHelper.getLong("last_junk_clean_page_animation_time", 0L)) || !animationPlayed;
    }
    private void playStorageAnimations() {
        // The circle and both bars fill from 0 to their current percentages over 1000 ms; the
        // timestamp and the static flag are recorded as soon as the animation starts.
        int targetPercent = (int) ScreenUtil.storagePercent();
        storageCircleBar.setProgressAnim(0);
        storageCircleBar.setProgressAnim(targetPercent);
        storageCircleBar.setAnimationDuration(1000);
        storageCircleBar.startCustomAnimation();
        int romPercent = (int) ScreenUtil.romPercent();
        ObjectAnimator romAnimator = ObjectAnimator.ofInt(romProgressBar, "progress", 0, romPercent);
        romAnimator.setDuration(1000);
        romAnimator.start();
        int sdcardPercent = (int) ScreenUtil.sdcardPercent();
        ObjectAnimator sdcardAnimator = ObjectAnimator.ofInt(sdcardProgressBar, "progress", 0, sdcardPercent);
        sdcardAnimator.setDuration(1000);
        sdcardAnimator.start();
        PrefsHelper.setLong("last_junk_clean_page_animation_time", System.currentTimeMillis());
        animationPlayed = true;
    }
    private void playCleanAnimation() {
        // The three parts run at the same time and are sized to finish together at about 3000 ms.
        playCircleColorAnimation();
        playButtonTransition();
        playProgressTransitions();
    }
    private void playButtonTransition() {
        TransitionDrawable drawable = (TransitionDrawable) ResourceUtil.getDrawable(R.transition.clean_btn_bg_transition);
        // setBackground exists only from API 16, so older devices use the older setter with the
        // same drawable.
        if (Build.VERSION.SDK_INT < 16) {
            junkCleanButton.setBackgroundDrawable(drawable);
        } else {
            junkCleanButton.setBackground(drawable);
        }
        drawable.startTransition(3000);
        // Alpha goes from 1 to 1, so nothing visibly fades; the animator only serves as a 3000 ms
        // carrier whose start callback switches the text to the optimal label.
        ObjectAnimator textFade = ObjectAnimator.ofFloat(junkCleanButton, "alpha", 1f, 1f);
        textFade.setDuration(3000);
        textFade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                junkCleanButton.setText(R.string.optimal);
                junkCleanButtonStub.setText(R.string.optimal);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        textFade.start();
    }
    /**
     * 优化前-黄色；优化后-绿色
     */
    private void playCircleColorAnimation() {
        final int fromColor = ResourceUtil.getColor(R.color.color_FFFFB446);
        final int toColor = ResourceUtil.getColor(R.color.color_FF17E269);
        // ArgbEvaluator interpolates each color channel from yellow to green over 3000 ms, and
        // every update repaints the circle.
        ValueAnimator circleColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        circleColorAnimator.setDuration(3000);
        circleColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                storageCircleBar.setCirclePaintColor(color);
            }
        });
        // The circle first drains to 0 over 1000 ms, then refills to the current percentage over
        // 2000 ms. Together they match the 3000 ms color change. The inner listener is installed
        // before the restart, so the second finish updates the texts instead of restarting again.
        storageCircleBar.setProgressAnim(0);
        storageCircleBar.setAnimationDuration(1000);
        storageCircleBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                storageCircleBar.setProgressAnim((int) ScreenUtil.storagePercent());
                storageCircleBar.setAnimationDuration(2000);
                storageCircleBar.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        storagePercentText.setText(getStoragePercentText());
                        circleStorageValue.setText(getTotalStorageText());
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                storageCircleBar.startCustomAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        circleColorAnimator.start();
        storageCircleBar.startCustomAnimation();
    }
    private AnimatorSet createProgressAnimator(final boolean rom) {
        final ProgressBar progressBar = rom ? romProgressBar : sdcardProgressBar;
        // The text is built now but applied when the set ends, so it shows the sizes as they were
        // about 3000 ms earlier.
        final SpannableString spannableString = rom ? getRomSizeText() : getSdcardSizeText();
        final int progress = rom ? (int) ScreenUtil.romPercent() : (int) ScreenUtil.sdcardPercent();
        // The bar drains from its current progress to 0 over 1000 ms, then rises to the fresh
        // percentage over 2000 ms; a bar at 70 with a new value of 55, for example, goes 70 to 0
        // to 55.
        ObjectAnimator progressToZeroAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 0);
        progressToZeroAnimator.setDuration(1000);
        ObjectAnimator progressToValueAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
        progressToValueAnimator.setDuration(2000);
        AnimatorSet progressAnimator = new AnimatorSet();
        progressAnimator.play(progressToZeroAnimator).before(progressToValueAnimator);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                (rom ? romValueText : sdcardValueText).setText(spannableString);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return progressAnimator;
    }
    private void playProgressTransitions() {
        // Each bar gets its own transition drawable, crossfaded over 3000 ms while its progress
        // animation runs.
        TransitionDrawable romProgressTransition = (TransitionDrawable) ResourceUtil.getDrawable(R.transition.clean_progress_bg_transition);
        romProgressBar.setProgressDrawable(romProgressTransition);
        romProgressTransition.startTransition(3000);
        TransitionDrawable sdcardProgressTransition = (TransitionDrawable) ResourceUtil.getDrawable(R.transition.clean_progress_bg_transition);
        sdcardProgressBar.setProgressDrawable(sdcardProgressTransition);
        sdcardProgressTransition.startTransition(3000);
        createProgressAnimator(true).start();
        createProgressAnimator(false).start();
    }
    private void startCpuMonitor() {
        // The lock on the task object makes the check and the set one step, so two quick calls
        // cannot schedule the task twice; the first run comes at once and then repeats every 5000
        // ms.
        synchronized (cpuUsageTask) {
            if (!cpuRefreshRunning.get()) {
                cpuRefreshRunning.set(true);
                TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, TimeUnit.SECONDS.toMillis(5), cpuUsageTask);
            }
        }
    }
    private void stopCpuMonitor() {
        synchronized (cpuUsageTask) {
            // Removal happens only while the flag is set, so repeated stops are no-ops.
            if (cpuRefreshRunning.get()) {
                cpuRefreshRunning.set(false);
                TaskScheduler.removeScheduledTask(cpuUsageTask);
            }
        }
    }
    /**
     * The numeric scroll directions are compared as given. The ad is requested only once the content
     * has moved more than 5 dp, no ad has been shown yet, and the server config enables it.
     */
    @Override
    public void onScroll(int scrollY, int scrollDirection, boolean scrollFinished) {
        if (4 == scrollDirection && scrollY > ScreenUtil.dp2Px(5) && !adShown && ServerConfigManager.getInstance().isMainCleanAdEnable()) {
            // adShown becomes true only once an ad is displayed, so each qualifying scroll event
            // before then calls refreshAD again.
            adManager.refreshAD();
        }
        // A snap in direction 4 marks the card as scrolled and starts CPU polling, and the event is
        // logged only on the first such snap. A snap in direction 3 clears the mark and stops polling.
        if (4 == scrollDirection && scrollFinished) {
            if (!cleanPageScrolled) {
                Analytics.logEvent("清理主页上滑");
            }
            cleanPageScrolled = true;
            startCpuMonitor();
        } else if (3 == scrollDirection && scrollFinished) {
            cleanPageScrolled = false;
            stopCpuMonitor();
        }
    }
    /**
     * Supplies the card's ad layout and spacing, 8 dp side margins and 24 dp media padding, to the
     * base configuration, and reports display back to the card.
     */
    private class CardAdView extends AdViewConfig {
        public CardAdView(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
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
            // Writes the outer card's field; onScroll then stops requesting ads, while
            // becomeVisible still refreshes whenever the card was left scrolled up.
            adShown = true;
        }
    }
}
