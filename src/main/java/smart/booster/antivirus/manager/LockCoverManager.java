/*
 * Shows a full-screen lock cover over apps chosen for locking and removes it once the saved number
 * password or pattern is entered. Each NameValuePair event carries a package name in its name
 * field. Its handler reloads the locked list, builds the cover view once, lays out the pad for the
 * current lock mode, and adds the cover to the window manager when that package is locked and not
 * already covered. coveredPackage records which package the cover is shown for, and an empty value
 * means no cover is up. Wrong entries are logged and counted, with a countdown warning after
 * three, and a retrieve option emails the stored secret to the saved address.
 */
package smart.booster.antivirus.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.monitor.MemoryUtils;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.model.dao.IllegalAccessDao;
import smart.booster.antivirus.model.dao.LockerAppDao;
import smart.booster.antivirus.model.holder.ConnectionState;
import smart.booster.antivirus.model.holder.LockCoverEvent;
import smart.booster.antivirus.model.holder.LockerAppListChangedEvent;
import smart.booster.antivirus.model.holder.LockerSettingsChangedEvent;
import smart.booster.antivirus.model.holder.NameValuePair;
import smart.booster.antivirus.model.holder.ViewHolder;
import smart.booster.antivirus.view.ViewCache;
import smart.booster.antivirus.view.dialog.EmailSendDialog;
import smart.booster.antivirus.view.dialog.EmailSetDialog;
import smart.booster.antivirus.view.dialog.IllegalAccessDialog;

import thirdparty.locker.util.EmailImageCreator;
import thirdparty.locker.util.EmailSender;
import thirdparty.locker.util.LockerPreferences;
import thirdparty.locker.util.LockerSettings;
import thirdparty.locker.view.PasswordDotText;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PatternView;

/**
 * monitor and lock apps
 */
public class LockCoverManager implements View.OnKeyListener {
    /**
     * Set to the current time each time hideLockView removes the cover.
     */
    public long lastLockTime;
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile LockCoverManager instance;
    private ApplicationEx app;
    /**
     * Replaced on an async EventBus thread and read on the main thread, so both accesses
     * synchronize on lock.
     */
    private List<String> lockedApps;
    private Object lock = new Object();
    private WindowManager windowManager;
    /**
     * Inflated on the first NameValuePair event and then reused; it is added to the window manager
     * when an app is locked and removed by hideLockView.
     */
    private RelativeLayout coverView;
    private LinearLayout rootLayout;
    private LinearLayout appInfoLayout;
    private LinearLayout footerLayout;
    private PatternView patternView;
    private PasswordView passwordView;
    private PasswordDotText passwordDotText;
    /**
     * if the locker has been opened for an app, should set it to it's package
     * name otherwise, should set it to an empty string
     */
    private String coveredPackage = "";
    /**
     * Rebuilt on every LockerSettingsChangedEvent, so later events see the current lock mode,
     * password and pattern.
     */
    private LockerSettings settings;
    /**
     * Holds whichever pad, number or pattern, was inflated last; its size is set per screen
     * orientation before the cover is added.
     */
    private ViewGroup lockContainer;
    private LockerPreferences preferences;
    private WindowManager.LayoutParams coverLayoutParams;
    /**
     * short side of screen
     */
    private int shortSide;
    /**
     * long side of screen
     */
    private int longSide;
    /**
     * While true, NameValuePair events are ignored entirely.
     */
    private boolean released = false;
    private boolean hidden = false;
    /**
     * Kept after a retrieve request so the ConnectionState handler can fill in the result and
     * dismiss it later.
     */
    private EmailSendDialog emailDialog;
    private PasswordInputListener passwordListener;
    private AdDisplayController adManager;

    /**
     * Stores the shorter and longer screen sides once, so the landscape layout can use them
     * whatever the orientation was at creation.
     */
    private LockCoverManager() {
        EventBus.getDefault().register(this);
        app = ApplicationEx.getInstance();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        longSide = Math.max(dm.widthPixels, dm.heightPixels);

        settings = new LockerSettings(app);
        preferences = new LockerPreferences(ApplicationEx.getInstance());
    }

    public static LockCoverManager getInstance() {
        if (instance == null)
            synchronized (LockCoverManager.class) {
                if (instance == null)
                    instance = new LockCoverManager();
            }
        return instance;
    }

    private void loadLockerAppList() {
        synchronized (lock) {
            lockedApps = LockerAppDao.getLockerAppList();
        }
    }

    /**
     * Delivered on a background thread by EventBus, so the database read stays off the main
     * thread.
     */
    public void onEventAsync(LockerAppListChangedEvent event) {
        loadLockerAppList();
    }

    public void onEventMainThread(LockerSettingsChangedEvent event) {
        settings = new LockerSettings(app);
    }

    public void onEventMainThread(LockCoverEvent event) {
    }

    /**
     * Runs for every foreground package change. The locked list is reloaded first on every call,
     * so list changes take effect here even without a list-changed event.
     */
    public void onEventMainThread(NameValuePair event) {
        if (!released) {
            loadLockerAppList();
            if (coverView == null) {
                try {
                    LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Inflated without a parent because the view is attached directly to the
                    // window manager.
                    coverView = (RelativeLayout) inflater.inflate(R.layout.layout_app_lock_cover_view, null);
                    // Focusable in touch mode so the cover receives key events, which onKey
                    // handles.
                    coverView.setFocusableInTouchMode(true);
                    AdView adview = (AdView) coverView.findViewById(R.id.bannerAdView);
                    adview.loadAd(new AdRequest.Builder().build());

                    adManager = new AdDisplayController(new LockerAdView(
                            coverView, "", "ca-app-pub-XXXXXXXXXXXXXXXX",
                            2, "", false));
                    // 5 * 60 * 1000 = 300000 ms, a five-minute ad refresh.
                    adManager.setRefreshInterval(5 * 60 * 1000);

                    rootLayout = (LinearLayout) coverView.findViewById(R.id.layout_root);

                    footerLayout = (LinearLayout) coverView.findViewById(R.id.lock_tv_footer_content1);
                    appInfoLayout = (LinearLayout) coverView.findViewById(R.id.layout_app_info);

                    // The "more" control only reveals the retrieve panel; a tap on that panel does
                    // the actual work.
                    coverView.findViewById(R.id.layout_app_lock_cover_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            findViewInCover(R.id.layout_retrieve).setVisibility(View.VISIBLE);
                        }
                    });

                    findViewInCover(R.id.layout_retrieve).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            findViewInCover(R.id.layout_retrieve).setVisibility(View.GONE);
                            // With no saved email address, a dialog asks for one. Otherwise a
                            // ViewHolder is posted, which onEventMainThread(ViewHolder) handles by
                            // sending the secret and showing the send dialog.
                            if (StringUtils.isEmpty(preferences
                                    .getString(R.string.pref_key_lock_emailaddr))) {
                                EmailSetDialog setDialog = new EmailSetDialog(app);
                                setDialog.setMode(EmailSetDialog.DialogMode.COVER_VIEW);
                                // The dialog is built on the application context, so it needs a
                                // window type of its own; system-alert places it above the
                                // phone-type cover.
                                setDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                setDialog.setCanceledOnTouchOutside(true);
                                // Clearing these flags lets the dialog take focus and use the soft
                                // keyboard, which is then requested visible for typing the
                                // address.
                                setDialog.getWindow().clearFlags(
                                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                                setDialog.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                setDialog.show();
                            } else
                                EventBus.getDefault().post(new ViewHolder(v));
                        }
                    });

                    // A tap elsewhere on the cover closes the retrieve panel if it is open.
                    findViewInCover(R.id.layout_coverView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (findViewInCover(R.id.layout_retrieve).getVisibility() == View.VISIBLE)
                                findViewInCover(R.id.layout_retrieve).setVisibility(View.GONE);
                        }
                    });

                    applyFonts();
                } catch (Exception e) {
                }
            }

            // 1: number password, 2: pattern
            if (1 == settings.lockMode)
                showPasswordLayout();
            else if (2 == settings.lockMode)
                showPatternLayout();

            // Built once and reused for every add: a full-screen, translucent, phone-type window
            // that is not touch-modal.
            if (coverLayoutParams == null) {
                coverLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            }

            boolean inLockList;
            // Read under the same lock the async loader writes under.
            synchronized (lock) {
                inLockList = lockedApps.contains(event.name);
            }
            // hasLocked means the cover is already up for this same package; coverShown means it
            // is up for any package.
            boolean hasLocked = coveredPackage.equals(event.name);
            boolean coverShown = !coveredPackage.isEmpty();

            Log.d("locker", "inLockList = " + inLockList
                    + ". event.packageName = " + event.name
                    + ". hasLocked = " + hasLocked);

            // For a locked package not yet covered, any cover for another package is removed first
            // and then this one is laid out and added. For an unlocked package, any cover is
            // removed. For the same package already covered, nothing is re-added.
            if (inLockList) {
                if (!hasLocked) {
                    if (coverShown)
                        hideLockView();

                    showAppInfo(event.name);

                    // footer Layout
                    if (ScreenUtil.isScreenLandscape()) {
                        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rootLayout.setGravity(Gravity.CENTER_VERTICAL);

                        LinearLayout.LayoutParams params =
                                (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
                        params.width = longSide / 2;
                        footerLayout.setLayoutParams(params);

                        ViewGroup.LayoutParams params1 = lockContainer.getLayoutParams();
                        params1.width = longSide / 2;
                        params1.height = 4 * shortSide / 5;
                        lockContainer.setLayoutParams(params1);

                        // Here the dots text is 100 px narrower than the footer, for example 860
                        // on that screen.
                        if (passwordDotText != null)
                            passwordDotText.setWidth(params.width - 100);
                    } else {
                        // In portrait the layout stacks vertically, with a full-width footer, no
                        // top margin and a pad 272 dp tall.
                        try {
                            rootLayout.setOrientation(LinearLayout.VERTICAL);
                            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                            LinearLayout.LayoutParams params =
                                    (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
                            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            params.topMargin = 0;
                            footerLayout.setLayoutParams(params);

                            ViewGroup.LayoutParams params1 = lockContainer.getLayoutParams();
                            params1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            params1.height = ScreenUtil.dp2Px(272);
                            lockContainer.setLayoutParams(params1);

                            if (passwordDotText != null)
                                passwordDotText.setWidth(ScreenUtil.dp2Px(200));
                        } catch (Exception e) {
                        }

                    }
                    TextView findPsdTipsText = (TextView) findViewInCover(R.id.tv_menu_findPassWord);
                    findPsdTipsText.setText(ResourceUtil.getString(R.string.retrieve_password));

                    // coveredPackage is set only after addView, so if adding throws, the state
                    // still reads as no cover shown.
                    windowManager.addView(coverView, coverLayoutParams);

                    coveredPackage = event.name;
                }
            } else if (coverShown) {
                hideLockView();
            }

        }
    }

    /**
     * Fills both the top and bottom icon and name slots, which onAdShow switches between. If
     * either the icon or the name cannot be resolved, both slots fall back to this app's own
     * launcher icon and name.
     */
    private void showAppInfo(String packageName) {
        Drawable appIcon = PackageUtil.getPackageIcon(packageName);
        String appName = PackageUtil.getNameByPackage(packageName);
        if (appIcon == null || StringUtils.isEmpty(appName)) {
            ((ImageView) ViewCache.get(coverView, R.id.iv_app_icon))
                    .setImageResource(R.drawable.ic_launcher);
            ((ImageView) ViewCache.get(coverView, R.id.iv_app_icon_bottom))
                    .setImageResource(R.drawable.ic_launcher);

            ((TextView) ViewCache.get(coverView, R.id.tv_app_name))
                    .setText(R.string.app_name);
            ((TextView) ViewCache.get(coverView, R.id.tv_app_name_bottom))
                    .setText(R.string.app_name);
        } else {
            ((ImageView) ViewCache.get(coverView, R.id.iv_app_icon))
                    .setImageDrawable(appIcon);
            ((ImageView) ViewCache.get(coverView, R.id.iv_app_icon_bottom))
                    .setImageDrawable(appIcon);

            ((TextView) ViewCache.get(coverView, R.id.tv_app_name))
                    .setText(appName);
            ((TextView) ViewCache.get(coverView, R.id.tv_app_name_bottom))
                    .setText(appName);
        }
    }

    /**
     * Removes the cover if it is currently shown for an app
     */
    private void unlockIfLocked() {
        // Reached after a correct entry; the check keeps hideLockView from removing a view that is
        // not attached.
        if (!coveredPackage.isEmpty()) {
            hideLockView();
        }
    }

    /**
     * The cover must be attached when this runs, which is why callers first check that
     * coveredPackage is not empty.
     */
    private void hideLockView() {
        windowManager.removeViewImmediate(coverView);

        if (failedAttempts > 3) {
        }
        lastLockTime = System.currentTimeMillis();
        if (passwordView != null)
            passwordView.clearPassword();
        // Resetting coveredPackage and failedAttempts means the next locked app starts with no
        // cover recorded and zero failures.
        coveredPackage = "";
        failedAttempts = 0;
    }

    private View findViewInCover(int viewId) {
        return coverView.findViewById(viewId);
    }

    /**
     * 显示图形解锁界面
     */
    private void showPatternLayout() {
        // Hides and clears the number-entry views, then inflates a fresh 3 by 3 pattern pad into
        // the container in place of whatever was there.
        lockContainer = (ViewGroup) findViewInCover(R.id.lock_lionlockview);
        if (lockContainer == null) {

        }
        if (passwordDotText != null) {
            passwordDotText.setText("");
            passwordDotText.clearAnimation();
            passwordDotText.setVisibility(View.GONE);
        }
        if (passwordView != null) {
            passwordView.setVisibility(View.GONE);
        }

        // This runs on every NameValuePair event in pattern mode, including while the cover is
        // already up, so any partly drawn pattern is discarded.
        lockContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(app);
        inflater.inflate(R.layout.view_lock_pattern_applock, lockContainer,
                true);
        patternView = (PatternView) lockContainer.findViewById(R.id.passwordPatternView);
        patternView.setSize(3);
        patternView.setVisibility(View.VISIBLE);
        patternView.setOnPatternListener(new PatternUnlockListener());
        patternView.clearPattern();

        // Makes onKey receive the cover's key events, including Back.
        coverView.setOnKeyListener(this);
    }

    /**
     * 显示数字解锁界面
     */
    private void showPasswordLayout() {
        if (patternView != null)
            patternView.setVisibility(View.GONE);

        // Replaces the container's content with a fresh number pad and resets both the pad and the
        // dots text to empty.
        lockContainer = (ViewGroup) findViewInCover(R.id.lock_lionlockview);
        lockContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(app);
        inflater.inflate(R.layout.view_lock_number, lockContainer, true);

        passwordView = (PasswordView) lockContainer.findViewById(R.id.passwordView);
        passwordView.setButtonTextColors(R.color.color_E0FFFFFF);
        passwordView.setButtonBackgrounds(R.color.color_transparent);
        // The dots text sits in the cover rather than the inflated pad, so it survives the
        // container being cleared; showPatternLayout hides it.
        passwordDotText = (PasswordDotText) findViewInCover(R.id.tv_password);
        passwordDotText.setTextColor(app.getResources().getColor(
                R.color.white));
        // Tactile feedback and button switching come from the settings object current at the time
        // of this rebuild.
        passwordView.setTactileFeedbackEnabled(settings.tactileFeedbackEnabled);
        passwordView.setSwitchButtons(settings.switchButtons);
        passwordView.setBackSpaceButtonBackground(R.drawable.ic_arrow_back);
        passwordView.setVisibility(View.VISIBLE);
        passwordListener = new PasswordInputListener();
        passwordView.setListener(passwordListener);
        passwordView.setPassword("");
        passwordDotText.setText("");
        passwordDotText.setVisibility(View.VISIBLE);
        passwordView.clearPassword();

        coverView.setOnKeyListener(this);
    }

    /**
     * 输入密码错误次数
     */
    private int failedAttempts;

    /**
     * 密码输入错误时调用
     */
    private void onFailedAttempt() {
        // The pre-increment means the first three wrong entries only show a toast, and the fourth
        // and each later one also show the warning dialog.
        if (++failedAttempts > 3) {
            final int countdown = getCountdownSeconds();
            IllegalAccessDialog dialog = new IllegalAccessDialog(app);
            dialog.setTitle(app.getResources().getString(R.string.illegal_access_warning));
            // The message is formatted with the failure count first and then the countdown
            // seconds.
            dialog.setContent(String.format(app.getResources().getString(R.string.illegal_access_countdown_message), failedAttempts, countdown));
            dialog.setCountdownTime(countdown);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();

            if (passwordView != null)
                passwordView.setPassword("");
        }
    }

    /**
     * 解锁错误倒计时
     */
    private int getCountdownSeconds() {
        // The countdown grows by 2 seconds per failure past three and caps at 15: 4 failures give
        // 5, 5 give 7, 8 give 13, and 9 or more give 15.
        return Math.min(15, ((failedAttempts - 3) * 2) + 3);
    }

    /**
     * 返回桌面
     */
    private void goHome() {
        MemoryUtils.goHomeLauncher();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every key is consumed except Back on release while the retrieve panel is open, which
        // closes the panel and returns false. Back on release otherwise goes to the home screen;
        // the cover itself is removed only through hideLockView.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (findViewInCover(R.id.layout_retrieve).getVisibility() == View.VISIBLE) {
                        findViewInCover(R.id.layout_retrieve).setVisibility(View.GONE);
                        return false;
                    }
                    goHome();
                }
                return true;
        }
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters from the EventBus when the instance is finalized.
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    /**
     * 应用字体
     */
    private void applyFonts() {
        // Applies the helper's font to the ad title, the call-to-action and both app-name views.
        FontHelper.setFontTypeTransation(coverView, new int[]{
                R.id.nativeAdTitle,
                R.id.nativeAdCallToAction,
                R.id.tv_app_name_bottom,
                R.id.tv_app_name
        });
    }

    /**
     * Ad setup for the cover, with no padding or margins and its own large Facebook ad layout.
     */
    private class LockerAdView extends AdViewConfig {

        public LockerAdView(View adRootNode, String advanceKey, String admobKey, int admobId, String facebookKey, boolean isLoading) {
            super(adRootNode, advanceKey, admobKey, admobId, facebookKey, isLoading);
        }

        @Override
        public void onRefreshClicked() {
            // A refresh click forces a reload through the shared controller instead of waiting for
            // the five-minute interval.
            adManager.forceRefreshAD(true);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // Once an ad shows, the top app info block is hidden and the bottom one shown in its
            // place.
            findViewInCover(R.id.layout_app_info).setVisibility(View.GONE);
            findViewInCover(R.id.layout_app_info_bottom).setVisibility(View.VISIBLE);
        }

        @Override
        public int getAdViewPaddingLeft() {
            return 0;
        }

        @Override
        public int getAdViewPaddingRight() {
            return 0;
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
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_locker;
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

    private class PatternUnlockListener implements PatternView.PatternListener {

        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded() {

        }

        @Override
        public void onPatternDetected() {
            // The pattern is checked only when a complete pattern is reported.
            verifyPattern();
        }
    }

    /**
     * Shows at most four characters, matching the length at which verifyPassword runs; for
     * example, 12345 displays as 1234.
     */
    private void showTypedDigits(String password) {
        if (password.length() > 4) {
            password = password.substring(0, 4);
        }
        passwordDotText.setText(password);
    }

    private void verifyPassword() {
        // On a match, the unlock time is saved to preferences and the cover is removed. On a
        // mismatch, the dots turn to the error color, the entry is cleared, the attempt is
        // recorded against the covered package and counted as a failure.
        String currentValue = passwordView.getPassword();
        String savedValue = settings.password;
        if (currentValue.equals(savedValue)) {
            final long now = System.currentTimeMillis();
            final LockerPreferences pref = new LockerPreferences(app);
            pref.put(R.string.pref_key_powerclean_unlocktime, now);
            pref.apply();
            passwordView.clearPassword();
            unlockIfLocked();
        } else {
            passwordDotText.setTextColor(app.getResources().getColor(
                    R.color.patch_err));

            Toast.makeText(app, R.string.locker_invalid_password, Toast.LENGTH_SHORT).show();
            passwordView.clearPassword();
            IllegalAccessDao.addIllegalAccessInfo(coveredPackage);
            onFailedAttempt();
        }
    }

    private void verifyPattern() {
        // Uses the same success path as verifyPassword. On a mismatch, input is disabled and the
        // pattern is drawn as wrong for 1000 ms; then a UI-thread task re-enables input and clears
        // the pattern.
        String currentValue = patternView.getPatternString();
        String savedValue = settings.pattern;
        if (currentValue.equals(savedValue)) {
            final long now = System.currentTimeMillis();
            final LockerPreferences pref = new LockerPreferences(app);
            pref.put(R.string.pref_key_powerclean_unlocktime, now);
            pref.apply();
            patternView.clearPattern();
            unlockIfLocked();
        } else {
            patternView.disableInput();
            patternView.setDisplayMode(PatternView.PatternDisplayMode.Wrong);
            patternView.invalidate();
            TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
                @Override
                public void run() {
                    patternView.enableInput();
                    patternView.clearPattern();
                }
            });
            Toast.makeText(app, R.string.locker_invalid_password, Toast.LENGTH_SHORT).show();
            // coveredPackage is still set at this point, so the failed attempt is recorded under
            // the app being unlocked.
            IllegalAccessDao.addIllegalAccessInfo(coveredPackage);
            onFailedAttempt();
        }
    }

    /**
     * Mails the secret for the current mode. In pattern mode, an image is built from the pattern's
     * characters and sent only if that file exists; otherwise the number password is sent as is.
     */
    private class EmailPasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            String email = preferences.getString(R.string.pref_key_lock_emailaddr);
            if (settings.lockMode == 2) {
                String pattern = settings.pattern;
                String imagepath = EmailImageCreator.createImageForEmail(ApplicationEx.getInstance(), pattern.toCharArray(), 360);
                File file = new File(imagepath);
                if (file.exists() && file.isFile()) {
                    EmailSender.sendEmail(email, file);
                }
            } else {
                EmailSender.sendEmail(email, settings.password);
            }

        }
    }

    /**
     * Acts only while a send dialog exists, and needs the saved address to contain an @ since the
     * part after it is read. A local part longer than three characters loses its last two in favor
     * of ***, so abcdef becomes abcd***. A shorter one becomes all stars, so abc becomes ***.
     */
    public void onEventMainThread(ConnectionState connResult) {
        if (emailDialog != null) {
            String emailAdd = preferences.getString(R.string.pref_key_lock_emailaddr);
            String addresses[] = emailAdd.split("@");
            String maskEmail = "";
            if (addresses[0].length() > 3) {
                String first = addresses[0].substring(0, addresses[0].length() - 2);
                String second = "***";
                maskEmail = first + second + "@" + addresses[1];
            } else {
                char[] charArray = new char[addresses[0].length()];
                Arrays.fill(charArray, '*');
                String stars = new String(charArray);
                maskEmail = stars + "@" + addresses[1];

            }

            emailDialog.setDialogEmail(String.format(
                    ResourceUtil.getString(R.string.send_password_suc_tips),
                    maskEmail));
            // Only SUCCCESS shows success; every other result shows the failure state.
            if (ConnectionState.ConnectResult.SUCCCESS == connResult.result) {
                emailDialog.showState(EmailSendDialog.STATE_SUCCESS);
            } else if (ConnectionState.ConnectResult.HANGON == connResult.result) {
                emailDialog.showState(EmailSendDialog.STATE_FAIL);
            } else if (ConnectionState.ConnectResult.UNCONNECTED == connResult.result) {
                emailDialog.showState(EmailSendDialog.STATE_FAIL);
            } else {
                emailDialog.showState(EmailSendDialog.STATE_FAIL);
            }
            // Three seconds later the dialog is dismissed if one is still referenced.
            TaskScheduler.scheduleTaskOnUiThread(3000, new Runnable() {
                @Override
                public void run() {
                    if (emailDialog != null) {
                        emailDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Posted by the retrieve tap when an address is saved. The secret is sent first, and then the
     * send dialog is shown for the ConnectionState handler to update.
     */
    public void onEventMainThread(ViewHolder event) {
        new EmailPasswordClickListener().onClick(event.view);
        emailDialog = new EmailSendDialog(app);

        emailDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        emailDialog.setCanceledOnTouchOutside(true);
        emailDialog.show();
    }

    private class PasswordInputListener implements PasswordView.PasswordListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onNumberButton(String password) {
            // Typed digits are shown in the normal color, and the fourth digit triggers
            // verification. The display is refreshed once more from the view's own value, so after
            // a check it follows the entry as cleared by verifyPassword.
            if (password.length() > 0) {
                showTypedDigits(password);
                passwordDotText.setTextColor(app.getResources().getColor(
                        R.color.text_first_level_color));
            }
            if (password.length() == 4) {
                verifyPassword();
            }
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTypedDigits(passwordView.getPassword());
                }
            });
        }

        @Override
        public void onOkButton() {

        }

        @Override
        public void onOkButtonLong() {

        }

        @Override
        public void onBackButton() {
            // After a digit is removed, the dots text is redrawn from the remaining entry.
            String password = passwordView.getPassword();
            showTypedDigits(password);

        }

        @Override
        public void onBackButtonLong() {
            String password = passwordView.getPassword();
            showTypedDigits(password);
        }
    }
}
