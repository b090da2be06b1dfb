/*
 * Charging screen shown over the lock screen. In doInit it flags the window, fills in time, date,
 * battery percent and estimated charge time, starts two wave views and three rising bubbles, and
 * creates an ad controller. BatteryInfo events keep batteryPercent and charging current and drive
 * the refresh, while PauseAnimationEvent and ResumeAnimationEvent stop and restart the animations;
 * each handler checks didInit() first so no view is touched before doInit has looked them up. A
 * menu behind the more button opens a ConfirmDialog whose OK hides that button.
 */
package smart.booster.antivirus.page.charging;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.manager.BatteryTracker;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.model.holder.BatteryInfo;
import smart.booster.antivirus.model.holder.PauseAnimationEvent;
import smart.booster.antivirus.model.holder.ResumeAnimationEvent;
import smart.booster.antivirus.monitor.BatteryUtils;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.ui.page.BasePage;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.dialog.ConfirmDialog;
import smart.booster.antivirus.view.wave.WaveView;

public class QuickChargingPage extends BasePage implements ConfirmDialog.ConfirmDialogListener {

    private WaveView waveForeground;
    private WaveView waveBackground;

    private TextView timeText;
    private TextView dateText;
    private TextView batteryPercentText;
    private TextView chargingTimeText;
    private RelativeLayout moreLayout;

    /**
     * Set when the bubble loop is started while charging and cleared when bubbles are stopped; the
     * BatteryInfo handler reads it to avoid restarting a loop that is already running.
     */
    private AtomicBoolean bubbleShowing = new AtomicBoolean(false);
    /**
     * Stays true until the first BatteryInfo event, so bubbles start at init even before the plug
     * state is known.
     */
    private boolean charging = true;
    /**
     * Percent at which the bubbles were last restarted; a different percent makes the next
     * charging event restart them at the new wave height.
     */
    private int lastBubblePercent;
    private int batteryPercent;
    /**
     * Created once in doInit and refreshed from pageOnResume.
     */
    private AdDisplayController adManager;

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Basic Override Functions
    //
    //////////////////////////////////////////////////////////////////////////////////////////

    public QuickChargingPage(Activity activity, int layoutResId, boolean lazyInit) {
        super(activity, layoutResId, lazyInit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Fades the texts and the charging icon as y grows: alpha = (H/3 − y) / (H/3), with H the
     * screen height and H/3 in integer division. With H = 1920, y = 0 gives 1, y = 320 gives 0.5
     * and y = 640 gives 0; the waves and bubbles are not changed here.
     */
    public void doUnlockAnimation(int y) {
        float alpha = (ScreenUtil.getScreenHeight() / 3 - y) * 1f / (ScreenUtil.getScreenHeight() / 3);

        timeText.setAlpha(alpha);
        dateText.setAlpha(alpha);
        batteryPercentText.setAlpha(alpha);
        findViewById(R.id.tv_battery_percent_unit).setAlpha(alpha);
        chargingTimeText.setAlpha(alpha);
        findViewById(R.id.tv_left_time_desc).setAlpha(alpha);
        findViewById(R.id.iv_charging).setAlpha(alpha);
    }

    @Override
    protected void doInit() {
        // Must run before initViews, which sets the wave progress from batteryPercent.
        loadBatteryPercent();
        initViews();
        bindClickListeners();
        // These flags let the page appear over the lock screen, dismiss a non-secure keyguard and
        // hide the status bar; they are added on every doInit and not cleared in this class.
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The null check keeps one controller even if doInit runs again.
        if (adManager == null) {
            adManager = new AdDisplayController(new QuickChargingAdConfig(getView(), "", "ca-app-pub-XXXXXXXXXXXXXXXX", 2, "", false));
        }
        // Runs after initViews because it writes to the views that method looks up.
        updateTimeAndBattery();
    }

    /**
     * Looks up the views that later updates write to, sizes the layout, sets the first wave height
     * and starts the waves and bubbles.
     */
    private void initViews() {
        waveForeground = findViewById(WaveView.class, R.id.wave_foreground);
        waveBackground = findViewById(WaveView.class, R.id.wave_background);
        timeText = findViewById(TextView.class, R.id.tv_time);
        dateText = findViewById(TextView.class, R.id.tv_date);
        batteryPercentText = findViewById(TextView.class, R.id.tv_battery_percent);
        chargingTimeText = findViewById(TextView.class, R.id.tv_charging_time_left);
        moreLayout = findViewById(RelativeLayout.class, R.id.layout_quick_charging_more);
        // The charging view and the filler view are each given exactly the screen height in
        // pixels.
        findViewById(R.id.layout_charging_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight()));
        findViewById(R.id.tv_fill_content).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight()));
        waveBackground.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Floor of 20: a 5% battery draws the wave at 20, a 60% battery at 60.
        waveBackground.setProgress(Math.max(20, batteryPercent));
        FontHelper.setFontTypeTransation(getView(), new int[]{R.id.tv_time, R.id.tv_date, R.id.tv_battery_percent, R.id.tv_battery_percent_unit, R.id.tv_left_time_desc, R.id.tv_charging_time_left, R.id.tv_title_security, R.id.tv_title_power});
        enableWaveView(true);
        // Bubbles start here only while charging is true, which at first init is its default.
        showBubble(true);
    }

    private void loadBatteryPercent() {
        batteryPercent = BatteryTracker.getInstance().availBatteryPercent();
    }

    /**
     * Two-step disable flow: tapping more reveals the menu, and tapping the menu hides it again
     * and opens a ConfirmDialog whose buttons call back onOK or onCancel on this page. The dialog
     * is skipped if the activity is finishing.
     */
    private void bindClickListeners() {
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_menu_quick_charging_disable).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.layout_menu_quick_charging_disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭自己
                findViewById(R.id.layout_menu_quick_charging_disable).setVisibility(View.GONE);
                // 展示对话框

                Activity activity = activityRef.get();
                if (!activity.isFinishing()) {
                    ConfirmDialog dlg = new ConfirmDialog(activity);
                    dlg.setCanceledOnTouchOutside(true);
                    dlg.setListener(QuickChargingPage.this);
                    dlg.show();
                }
            }
        });
    }

    /**
     * True while the disable menu is on screen; hideMenu closes it without opening the dialog.
     */
    public boolean isMenuShowed() {
        return findViewById(R.id.layout_menu_quick_charging_disable).getVisibility() == View.VISIBLE;
    }
    public void hideMenu() {
        findViewById(R.id.layout_menu_quick_charging_disable).setVisibility(View.GONE);
    }
    /**
     * The foreground wave starts at once and the background one 1000 ms later on the UI thread;
     * disabling stops both immediately.
     */
    public void enableWaveView(boolean enable) {
        if (enable) {
            waveForeground.onVisibleChanged(View.VISIBLE);
            TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
                @Override
                public void run() {
                    waveBackground.onVisibleChanged(View.VISIBLE);
                }
            });
        } else {
            waveForeground.onVisibleChanged(View.GONE);
            waveBackground.onVisibleChanged(View.GONE);
        }
    }

    /**
     * Rebuilds every text from current state: time as HH:mm, date as weekday, month and day with
     * its unit, the percent, and the wave height with the same floor as initViews.
     */
    private void updateTimeAndBattery() {
        long currentTime = System.currentTimeMillis();
        String timeStr = DateUtil.formatTimeWithStyle(currentTime, "HH:mm");
        timeText.setText(timeStr);

        String weekDayString = DateUtil.getWeekString();
        String monthString = DateUtil.getMonthString();
        String dateUnit = DateUtil.getDayInMonth(currentTime) + ResourceUtil.getString(R.string.date_unit);
        dateText.setText(weekDayString + " , " + monthString + " " + dateUnit);

        batteryPercentText.setText(batteryPercent + "");
        // Same floor of 20 as in initViews.
        waveBackground.setProgress(Math.max(batteryPercent, 20));

        // The label text is reset on every refresh before the 100% check decides its visibility.
        findViewById(TextView.class, R.id.tv_left_time_desc).setText(R.string.charging_time_consuming);
        // At 100% the finish text replaces the estimate.
        if (batteryPercent == 100) {
            // “Charging is finished”
            chargingTimeText.setText(R.string.charging_finish);
            findViewById(R.id.tv_left_time_desc).setVisibility(View.GONE);
        } else {
            // Remaining minutes are the per-percent charging time times the missing percent; e.g.
            // 2 per percent at 70% gives 2 × 30 = 60. Only a two-element result is formatted, each
            // part padded to two digits and followed by its unit, so {1, 5} reads 01 plus the hour
            // unit, a space, and 05 plus the minute unit; any other result leaves a single space.
            long minutes = BatteryUtils.getChargingTimeForOnePercent(charging) * (100 - batteryPercent);
            long[] hmTime = DateUtil.getHMStringByTime(minutes);
            String hoursText = "";
            String minutesText = "";
            if (hmTime.length == 2) {
                hoursText = hmTime[0] < 10 ? "0" + hmTime[0] + ResourceUtil.getString(R.string.hour) : hmTime[0] + ResourceUtil.getString(R.string.hour);
                minutesText = hmTime[1] < 10 ? "0" + hmTime[1] + ResourceUtil.getString(R.string.minute) : hmTime[1] + ResourceUtil.getString(R.string.minute);
            }
            chargingTimeText.setText(hoursText + " " + minutesText);
            findViewById(R.id.tv_left_time_desc).setVisibility(View.VISIBLE);
        }

        // 如果没有在充电则不可见
        findViewById(R.id.iv_charging).setVisibility(charging ? View.VISIBLE : View.INVISIBLE);
        // These come last, so when charging they make the remaining time and its label visible
        // even after the 100% branch hid the label, and when not charging they hide both whatever
        // that branch chose.
        findViewById(R.id.tv_charging_time_left).setVisibility(charging ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.tv_left_time_desc).setVisibility(charging ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Showing staggers the three bubbles at 1, 3 and 6 seconds and does nothing when not charging,
     * leaving bubbleShowing as it was; hiding clears all three animations and the flag.
     */
    public void showBubble(boolean needShow) {
        View bubble1 = findViewById(ImageView.class, R.id.img_bubble1);
        View bubble2 = findViewById(ImageView.class, R.id.img_bubble2);
        View bubble3 = findViewById(ImageView.class, R.id.img_bubble3);
        if (needShow) {
            if (charging) {
                bubbleShowing.set(true);
                showBubbleAnim(bubble1, 1000);
                showBubbleAnim(bubble2, 3000);
                showBubbleAnim(bubble3, 6000);
            }
        } else {
            bubbleShowing.set(false);
            bubble1.clearAnimation();
            bubble2.clearAnimation();
            bubble3.clearAnimation();
        }
    }

    /**
     * After the delay the bubble rises from its place by the wave's height on screen less 40 px
     * over 15 s. With a 2000 px screen and progress 50, toY = 2000 × 50 / 100 = 1000, then −1000 +
     * 40 = −960.
     */
    public void showBubbleAnim(final View bubble, int delay) {
        bubble.clearAnimation();
        TaskScheduler.scheduleTaskOnUiThread(delay, new Runnable() {
            @Override
            public void run() {
                // toY is computed once when the runnable runs, so the looping animation keeps this
                // height until showBubbleAnim is called again.
                float toY = ScreenUtil.getScreenHeight() * waveBackground.getProgress() / 100;
                toY = -toY + 40;
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toY);
                translateAnimation.setDuration(15000);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // Restarting the same animation when it ends gives an endless loop while
                        // charging; once charging turns false the loop stops at the end of the
                        // current pass and the animation is cleared.
                        if (charging) {
                            bubble.startAnimation(animation);
                        } else {
                            bubble.clearAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                bubble.startAnimation(translateAnimation);
            }
        });
    }



    /**
     * Stores the new percent and plug state even before init; doInit later reloads batteryPercent
     * from BatteryTracker but keeps charging. After init it refreshes the texts, stops the bubbles
     * when unplugged, and otherwise restarts them when the check below allows.
     */
    public void onEventMainThread(BatteryInfo batteryInfo) {
        batteryPercent = batteryInfo.batteryPercent();
        charging = batteryInfo.plugged;

        if (didInit()) {
            updateTimeAndBattery();
            if (!charging) {
                showBubble(false);
            } else {
                // 气泡未显示或电量发生了改变才重新刷新
                if (!bubbleShowing.get() || lastBubblePercent != batteryPercent) {
                    // Recording the percent means later events at the same percent leave the
                    // running loop alone; e.g. events at 41, 41 and 42 restart the bubbles at the
                    // first and third.
                    lastBubblePercent = batteryPercent;
                    showBubble(true);
                }
            }
        }
    }

    /**
     * Stops both waves and all bubbles, only after init because the views are looked up in doInit.
     */
    public void onEventMainThread(PauseAnimationEvent event) {
        if (didInit()) {
            enableWaveView(false);
            showBubble(false);
        }
    }

    /**
     * Restarts the waves and, when charging, the bubbles.
     */
    public void onEventMainThread(ResumeAnimationEvent event) {
        if (didInit()) {
            enableWaveView(true);
            showBubble(true);
        }
    }


    @Override
    public void becomeVisible() {
        super.becomeVisible();
    }

    /**
     * Before init the refresh waits 1000 ms and runs only if init has happened by then; after init
     * it is scheduled with no delay. adManager is non-null on that path because doInit created it.
     */
    @Override
    public void pageOnResume() {
        super.pageOnResume();
        TaskScheduler.scheduleTaskOnUiThread(didInit() ? 0 : 1000, new Runnable() {
            @Override
            public void run() {
                if (didInit()) {
                    updateTimeAndBattery();
                    adManager.refreshAD();
                }
            }
        });
    }

    /**
     * Closes the menu if it is open, and returns false in every case, also when it just closed the
     * menu.
     */
    @Override
    public boolean onBackPressed() {
        if (findViewById(R.id.layout_menu_quick_charging_disable).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_menu_quick_charging_disable).setVisibility(View.GONE);
        }

        return false;
    }

    /**
     * Cancelling changes nothing; the menu was already hidden when it was tapped.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Hides the more button so the menu cannot be reopened from this page.
     */
    @Override
    public void onOK() {
        // 隐藏菜单
        moreLayout.setVisibility(View.GONE);
    }

    /**
     * Ad layout settings for this page: layouts made for charging, 24 dp side margins and no
     * click-time logging; the advanced layout depends only on isAppInstall, and type is ignored.
     */
    private class QuickChargingAdConfig extends AdViewConfig {


        public QuickChargingAdConfig(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
            super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
        }

        @Override
        public boolean shouldLogClickTime() {
            return false;
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_ad_for_quick_charging;
        }

        @Override
        public int getAdmobViewRes(int type, boolean isAppInstall) {
            return isAppInstall ? R.layout.layout_admob_advanced_app_install_ad_for_charging : R.layout.layout_admob_advanced_content_ad_for_charging;
        }

        @Override
        public int getAdViewMarginLeft() {
            return ScreenUtil.dp2Px(24);
        }

        @Override
        public int getAdViewMarginRight() {
            return ScreenUtil.dp2Px(24);
        }
    }
}
