/*
 * Shows installed launchable apps in three sections (recommended, other, system) that the user can
 * lock once a password exists and, from Lollipop on, usage access is granted. A delayed background
 * scan posts one CategorizedName event per app. The main-thread handler batches these,
 * flushPendingApps sorts them into the section lists, and refreshUi filters by the search text and
 * sorts locked apps first. Lock state lives in lockerAppList: AppLockAdapter.toggleLock changes it
 * in memory and persists it through LockerAppDao off the main thread. When the page is opened from
 * the locker card, a guide dialog names a set of apps to lock after the permission and password
 * steps finish, tracked by guideShowing and lockedFromGuide.
 */
package smart.booster.antivirus.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.locker.AppLockUtil;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.InstalledAppsProvider;
import smart.booster.antivirus.manager.UsageAccessHelper;
import smart.booster.antivirus.model.dao.LockerAppDao;
import smart.booster.antivirus.model.dao.IllegalAccessDao;
import smart.booster.antivirus.model.holder.CategorizedName;
import smart.booster.antivirus.model.holder.LockerChangedEvent;
import smart.booster.antivirus.model.holder.AppScanFinishedEvent;
import smart.booster.antivirus.model.holder.UsageAccessRequestedEvent;
import smart.booster.antivirus.model.holder.IllegalAccessUpdatedEvent;
import smart.booster.antivirus.model.pojo.IllegalAccessInfo;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.DisplayUtils;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.ListViewForScrollView;
import smart.booster.antivirus.view.ViewCache;
import smart.booster.antivirus.view.dialog.EmailSetDialog;
import thirdparty.locker.util.LockerPreferences;

/**
 * Serves as click listener for the header, section toggles, input switch and guide confirm. It is
 * also AppLockUtil's listener, so onPasswordViewHide can finish a pending lock, and
 * EmailSetDialog's listener, so a system app is locked once an email address is saved.
 */
public class ChildLockerActivity extends BaseActivity  implements View.OnClickListener, AppLockUtil.OnPasswordViewListener, EmailSetDialog.Listener {
    private EditText searchInput;
    private ListViewForScrollView recommendedListView;
    private ListViewForScrollView otherAppsListView;
    private ListViewForScrollView systemAppsListView;

    private AppLockAdapter  recommendedAdapter;
    private AppLockAdapter  otherAppsAdapter;
    private AppLockAdapter  systemAppsAdapter;

    /**
     * Full section lists built by flushPendingApps. While the search is empty the adapters hold
     * these same list objects; otherwise they hold filtered copies.
     */
    private List<String> recommendedApps;
    private List<String> otherApps;
    private List<String> systemApps;
    /**
     * Packages received from the scan but not yet sorted into a section, with pendingCount
     * tracking their number; flushPendingApps drains both.
     */
    private List<String> pendingPackages;
    private List<String> lockerAppList;

    private AppLockUtil passwordView;

    private int pendingCount;
    /**
     * Batch size for flushing scanned apps. scheduleAppScan replaces it with one thirtieth of the
     * installed-package count, never below 5.
     */
    private int batchThreshold = 5;

    /**
     * Packages already sorted into a section, so a repeated CategorizedName for one of them is
     * ignored; loadLockedApps clears it on the first load.
     */
    Set<String> processedPackages = new HashSet<>();
    private LockedFirstComparator  lockedFirstComparator;
    private  List<IllegalAccessInfo>       illegalAccessInfos;
    /**
     * Guards replacing illegalAccessInfos and folding it into lastIllegalAccessTimes, which
     * happens on the main thread in loadLockedApps and on an EventBus background thread in
     * onEventAsync.
     */
    private Object illegalAccessLock = new Object();
    /**
     * Newest illegal-access timestamp per package. Entries are only added or raised, never
     * removed. Rows read it on the main thread while onEventAsync writes it.
     */
    private ConcurrentHashMap<String,Long> lastIllegalAccessTimes = new ConcurrentHashMap<>();
    private int pendingRefreshCount = 0;
    /**
     * App whose lock was asked for while permission or password was missing; onActivityResult or
     * onPasswordViewHide locks it after that step and then clears it.
     */
    private String pendingLockPackage;
    /**
     * Lower-cased search text; empty means no filtering.
     */
    private String searchText = "";
    /**
     * Set once the first load starts; it stops loadLockedApps from scanning again and stops the
     * search listener from refreshing before any data exists.
     */
    private boolean  dataLoaded = false;
    /**
     * In the collapsed flags, true means the list is collapsed. See toggleListCollapsed.
     */
    private  AtomicBoolean  otherAppsCollapsed = new AtomicBoolean(false);
    private  AtomicBoolean  recommendedCollapsed = new AtomicBoolean(false);
    /**
     * True while the guide flow owns the pending lock: after permission or password is granted,
     * the imported apps are locked rather than pendingLockPackage.
     */
    private AtomicBoolean guideShowing = new AtomicBoolean(false);
    /**
     * Set once the guide's apps have been locked, so the delayed reset after the guide dialog
     * closes does not switch guide mode back on.
     */
    private AtomicBoolean lockedFromGuide = new AtomicBoolean(false);

    private  AtomicBoolean  systemAppsCollapsed = new AtomicBoolean(false);
    private Button guideConfirmButton;
    private Dialog guideDialog;
    /**
     * Packages the guide locks, replaced in onCreate by the list from the launching intent.
     */
    private ArrayList<String> showImportAppList;


    /**
     * Formats the last illegal-access time shown under each row, on a 24-hour clock in the default
     * locale.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_locker);
        application = ApplicationEx.getInstance();
        recommendedApps = new ArrayList<>();
        otherApps = new ArrayList<>();
        systemApps = new ArrayList<>();
        pendingPackages = new ArrayList<>();
        lockerAppList = new ArrayList<>();
        lockedFirstComparator = new LockedFirstComparator();
        showImportAppList = new ArrayList<>();

        // Loads the stored locked packages so the comparator and the rows know lock state before
        // the first scan result arrives.
        lockerAppList = LockerAppDao.getLockerAppList();

        // Registration must come before loadLockedApps, because the scan it starts delivers
        // CategorizedName and AppScanFinishedEvent to this activity, and EventBus does not hand a
        // plain event to a subscriber that registers after it was posted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        setupClickListeners();
        // When a login or first-time setup view is shown, loading waits for onPasswordViewHide;
        // otherwise apps load now.
        if (!checkPasswordOnStart()) {
            loadLockedApps();
        }
        Intent intent = getIntent();
        showImportAppList = intent.getStringArrayListExtra("showImportAppList");
        // Coming from the locker card starts guide mode. With a stored password the dialog shows
        // only if the intent also asks for it; without a password it always shows.
        if (intent.getBooleanExtra("comeFromlockerCard",false)){
            lockerAppList = LockerAppDao.getLockerAppList();
            guideShowing.set(true);
            if (AppLockUtil.isPasswordStored(this)){
                if (intent.getBooleanExtra("main_cardview_open_guide_dialog",false)){
                    showLockerGuide();
                }
            }else {
                showLockerGuide();
            }
        }
    }

    /**
     * Builds and shows the guide dialog with icons of the apps it will lock; the confirm button's
     * click is handled in onClick.
     */
    private void showLockerGuide() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_locker_guide,null);
        FontHelper.setFontTypeTransation(dialogView,new int[]{R.id.tv_locker_guide_title,R.id.tv_locker_guide_content});
        guideConfirmButton = (Button) dialogView.findViewById(R.id.btn_locker_guide_confirm);
        LinearLayout appLayout = (LinearLayout) dialogView.findViewById(R.id.layout_featrue_fill_locker_apps);
        // Up to four apps show every icon; more than four show three icons followed by a more
        // icon. With 6 apps: 3 icons and the more icon; with 4 apps: 4 icons.
        int iconCount = showImportAppList.size()>4?3:showImportAppList.size();
        for (int j = 0;j<iconCount;j++){
            View itemView = getLayoutInflater().inflate(R.layout.layout_guide_locker_item, null);
            RelativeLayout rootView = (RelativeLayout) itemView.getRootView();
            ((ImageView)rootView.getChildAt(0)).setImageBitmap(PackageUtil.getPackageBitmapIcon(showImportAppList.get(j)));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dp2Px(40),ScreenUtil.dp2Px(40));
            layoutParams.rightMargin = ScreenUtil.dp2Px(24);
            rootView.setLayoutParams(layoutParams);
            appLayout.addView(rootView);

        }
        if (showImportAppList.size()>4){
            View showMoreIcon = new ImageView(ApplicationEx.getInstance());
            showMoreIcon.setBackgroundResource(R.drawable.ico_more);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dp2Px(40),ScreenUtil.dp2Px(40));
            layoutParams.rightMargin = ScreenUtil.dp2Px(24);
            showMoreIcon.setLayoutParams(layoutParams);
            appLayout.addView(showMoreIcon);
        }
        guideDialog = new Dialog(this,R.style.dialog);
        guideDialog.setCanceledOnTouchOutside(true);
        guideDialog.setContentView(dialogView);
        // Any dismissal, including a touch outside, ends guide mode; the confirm handler may
        // switch it back on 500 ms later.
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                guideShowing.set(false);
            }
        });
        guideDialog.getWindow().setWindowAnimations(R.style.lokerGuideDialogWindowAnim);
        guideDialog.show();
        guideConfirmButton.setOnClickListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a change-password view and hides its switch button, then clears search
        // focus, and finishes only when neither applies.
        if (passwordView != null && (passwordView.currentMode() == AppLockUtil.PasswordMode.CHANGE_PASSWORD)) {
            passwordView.hidePasswordView();
            findViewById(R.id.switch_input_panel_ripple).setVisibility(View.GONE);
        }else if (searchInput.isFocused()) {
            searchInput.clearFocus();
        } else {
            finish();
        }
    }

    /**
     * Unregistering keeps events still queued by the scan from reaching the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // For request code 4096 the usage-access permission is checked again; 8192 is the menu
            // activity started by onMenuClicked.
            if (4096 == requestCode) {
                // In guide mode a granted permission locks each imported app when a password
                // exists, or first opens password setup, after which onPasswordViewHide does the
                // locking. A denied permission ends guide mode.
                if (guideShowing.get()){
                    if (UsageAccessHelper.isStatAccessPermissionAllow(this, false)) {
                        if (AppLockUtil.isPasswordStored(this)) {
                            for (int i = 0;i<showImportAppList.size();i++){
                                recommendedAdapter.toggleLock(showImportAppList.get(i));
                                recommendedAdapter.notifyDataSetChanged();
                            }

                            guideShowing.set(false);
                        } else {
                            Analytics.logEvent("应用锁-授权-成功");
                            openPasswordView(AppLockUtil.PasswordMode.SET_PASSWORD);
                        }
                    } else {
                        guideShowing.set(false);
                    }
                }else {
                    // Outside the guide, a pending app is locked in the adapter holding it; any
                    // app not in the recommended list goes to otherAppsAdapter. With no password,
                    // setup opens and pendingLockPackage is kept so onPasswordViewHide can finish
                    // the lock.
                    if (UsageAccessHelper.isStatAccessPermissionAllow(this, false) && pendingLockPackage != null) {
                        if (AppLockUtil.isPasswordStored(this)) {
                            if (!StringUtils.isEmpty(pendingLockPackage)) {
                                if (recommendedAdapter.items.contains(pendingLockPackage)) {
                                    recommendedAdapter.toggleLock(pendingLockPackage);
                                } else {
                                    otherAppsAdapter.toggleLock(pendingLockPackage);
                                }
                            }
                            pendingLockPackage = null;
                        } else {
                            Analytics.logEvent("应用锁-授权-成功");
                            openPasswordView(AppLockUtil.PasswordMode.SET_PASSWORD);
                        }
                        EventBus.getDefault().post(new LockerChangedEvent());
                    }
                }
            }else if (8192 == requestCode) {
                // Result code 1 from the menu reopens the password view in change mode.
                if (1 == resultCode) {
                    openPasswordView(AppLockUtil.PasswordMode.CHANGE_PASSWORD);
                }

            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Sets the input-switch icon to match the current lock type before showing the password view
     * in the given mode.
     */
    private void openPasswordView(AppLockUtil.PasswordMode mode) {
        AppLockUtil.keyboardPending = false;
        if (AppLockUtil.LockTypeKind.DIGITS4 == AppLockUtil.currentLockType) {
            findViewById(ImageView.class, R.id.switch_input_panel).setBackgroundResource(R.drawable.switch_shoushi);
        } else {
            findViewById(ImageView.class, R.id.switch_input_panel).setBackgroundResource(R.drawable.switch_jianpan);
        }
        passwordView.showPasswordView(mode);
    }

    public void onContainerClicked(View btn) {
        searchInput.clearFocus();
    }

    public void onMenuClicked(View view){
        startActivityForResult(new Intent(this,ChildLockerMenuActivity.class),8192);
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.et_app_filter);
        recommendedListView = (ListViewForScrollView) findViewById(R.id.recomendgamelist);
        otherAppsListView = (ListViewForScrollView) findViewById(R.id.otherappsList);
        systemAppsListView = (ListViewForScrollView) findViewById(R.id.system_app_list);
        FontHelper.setFontTypeTransation(getWindow().getDecorView(),new int[]{R.id.tv_locker_title,R.id.tv_important_app,R.id.tv_app_others,R.id.tv_app_sys});
        recommendedAdapter = new AppLockAdapter(this,recommendedListView, recommendedApps, 1);
        recommendedListView.setAdapter(recommendedAdapter);

        otherAppsAdapter = new AppLockAdapter(this,otherAppsListView, otherApps, 3);
        otherAppsListView.setAdapter(otherAppsAdapter);

        systemAppsAdapter = new AppLockAdapter(this,systemAppsListView, systemApps, 2);
        systemAppsListView.setAdapter(systemAppsAdapter);

        passwordView = new AppLockUtil(this, this);

        setPageTitle(R.string.page_app_locker);
        findViewById(ImageView.class, R.id.img_right_titile).setBackgroundResource(R.drawable.ic_settings);

        // Each keystroke refilters all three sections. Before data loading has started, only the
        // item lists are replaced and refreshUi does not run.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchText = ("" + charSequence).toLowerCase();
                recommendedAdapter.items = filterBySearch(recommendedApps);
                otherAppsAdapter.items = filterBySearch(otherApps);
                systemAppsAdapter.items = filterBySearch(systemApps);
                if (dataLoaded) {
                    refreshUi();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setupClickListeners() {
        int[] ids = {
                R.id.img_right_titile,
                R.id.switch_input_panel,
                R.id.otherapps,
                R.id.recommendgames,
                R.id.system_apps,
        };
        bindClicks(ids, this);
    }

    /**
     * Returns whether a password view was shown. A stored password asks for login and returns what
     * showPasswordView reports; with no password but usage access granted on KitKat or later,
     * setup opens and it returns true; otherwise false.
     */
    private boolean checkPasswordOnStart() {
        boolean viewShown = true;
        if (AppLockUtil.isPasswordStored(this)) {
            Log.d("pwd", "password isn't empty, have to log in...");
            viewShown = passwordView.showPasswordView(AppLockUtil.PasswordMode.LOG_IN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && UsageAccessHelper.isStatAccessPermissionAllow(this, true)) {
            passwordView.showPasswordView(AppLockUtil.PasswordMode.SET_PASSWORD);
        } else {
            viewShown = false;
        }
        return viewShown;
    }

    /**
     * With an empty search the input list itself is returned, not a copy, so sorting in refreshUi
     * reorders the section list. Otherwise apps whose cached name contains the text, ignoring
     * case, are kept: searching "ma" keeps "Maps" and "Gmail".
     */
    private List<String> filterBySearch(final List<String> appList) {
        List<String> result = appList;
        if (!StringUtils.isEmpty(searchText)) {
            result = new ArrayList<>();
            for (String item : appList) {
                String appName = InstalledAppsProvider.getInstance().getAppNameFromCache(item);
                if (appName.toLowerCase().contains(searchText)) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * Returns true when locking may go ahead. Before Lollipop only a stored password is needed: if
     * it is missing, setup opens and the app is remembered unless the guide is showing. From
     * Lollipop on only usage access is checked: if it is missing, the permission request starts
     * outside guide mode, while in guide mode the method just returns false.
     */
    private boolean checkAccessPermission(String packageName) {
        boolean accessEnabled = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if (!AppLockUtil.isPasswordStored(this)) {
                if (!guideShowing.get()){
                    pendingLockPackage = packageName;
                }
                openPasswordView(AppLockUtil.PasswordMode.SET_PASSWORD);
                accessEnabled = false;
            }
        } else {
            if (!UsageAccessHelper.isStatAccessPermissionAllow(this, true)) {
                if (guideShowing.get()){
                    accessEnabled = false;
                }else {
                    Analytics.onStartSession(ApplicationEx.getInstance());
                    Analytics.logEvent("应用锁-授权");
                    Analytics.onEndSession(ApplicationEx.getInstance());
                    UsageAccessHelper.requestStatAccessPermission(this);
                    accessEnabled = false;
                }

            }
        }
        return accessEnabled;
    }

    /**
     * Posts LockerChangedEvent whenever a password exists. Only the first call resets the lists,
     * reloads locked apps and illegal-access records, and starts the scan; later calls, such as
     * the one in each onPasswordViewHide, do nothing more.
     */
    private void  loadLockedApps() {
        if (AppLockUtil.isPasswordStored(this)) {
            findViewById(R.id.img_right_titile).setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new LockerChangedEvent());
        }
        if (!dataLoaded) {
            processedPackages.clear();
            recommendedApps.clear();
            otherApps.clear();
            systemApps.clear();
            lockerAppList = LockerAppDao.getLockerAppList();
            synchronized (illegalAccessLock) {
                illegalAccessInfos = IllegalAccessDao.getIllegalAccessInfoList();
                updateLastIllegalAccess();
            }
            scheduleAppScan();
            dataLoaded = true;
        }
   }

    /**
     * Filters the lists by the search again, so scanned apps that match appear, then updates each
     * section: it is hidden when its filtered list is empty. Otherwise it is sorted locked-first
     * and shows its count.
     */
    private void refreshUi() {
        Logger.d("ChildLockerActivity", "updateUI start");
        recommendedAdapter.items = filterBySearch(recommendedApps);
        otherAppsAdapter.items = filterBySearch(otherApps);
        systemAppsAdapter.items = filterBySearch(systemApps);
        if(recommendedAdapter.items.size() == 0){
            findViewById(R.id.recommendgames).setVisibility(View.GONE);
        }else {
            findViewById(R.id.recommendgames).setVisibility(View.VISIBLE);
            Collections.sort(recommendedAdapter.items, lockedFirstComparator);
            findViewById(TextView.class,R.id.tv_recommendgamescount).setText(FormatUtils.formatLocaleInteger(recommendedAdapter.items.size()));
        }

        recommendedAdapter.notifyDataSetChanged();

        if(otherAppsAdapter.items.size() == 0){
            findViewById(R.id.otherapps).setVisibility(View.GONE);
        }else {
            findViewById(R.id.otherapps).setVisibility(View.VISIBLE);
            Collections.sort(otherAppsAdapter.items, lockedFirstComparator);
            findViewById(TextView.class,R.id.tv_otherAppCount).setText(FormatUtils.formatLocaleInteger(otherAppsAdapter.items.size()));
        }

        if(systemAppsAdapter.items.size() == 0){
            findViewById(R.id.system_apps).setVisibility(View.GONE);
        }else {
            findViewById(R.id.system_apps).setVisibility(View.VISIBLE);
            Collections.sort(systemAppsAdapter.items, lockedFirstComparator);
            findViewById(TextView.class,R.id.tv_sys_app_count).setText(FormatUtils.formatLocaleInteger(systemAppsAdapter.items.size()));
        }
        otherAppsAdapter.notifyDataSetChanged();
        systemAppsAdapter.notifyDataSetChanged();
        pendingRefreshCount = 0;
        Logger.d("ChildLockerActivity", "updateUI end");
    }

    /**
     * Keeps the newest time per package: records (p,100), (p,250), (p,180) leave p at 250. Both
     * callers hold illegalAccessLock.
     */
    private  void updateLastIllegalAccess() {
        for (IllegalAccessInfo illegalAccessInfo : illegalAccessInfos) {
            if (lastIllegalAccessTimes.containsKey(illegalAccessInfo.packageName)) {
                long time = lastIllegalAccessTimes.get(illegalAccessInfo.packageName);
                if (illegalAccessInfo.timeStamp > time) {
                    lastIllegalAccessTimes.put(illegalAccessInfo.packageName, illegalAccessInfo.timeStamp);
                }
            } else {
                lastIllegalAccessTimes.put(illegalAccessInfo.packageName, illegalAccessInfo.timeStamp);
            }
        }
    }

    /**
     * Runs on an EventBus background thread. It does not notify the adapters, so new times appear
     * as rows are next bound.
     */
    public void onEventAsync(IllegalAccessUpdatedEvent evt) {
        synchronized (illegalAccessLock) {
            illegalAccessInfos = IllegalAccessDao.getIllegalAccessInfoList();
            updateLastIllegalAccess();
        }
    }

    /**
     * Handles one scanned app on the main thread. Each new app enters pendingPackages; the four
     * named SYS packages also go to systemApps, while other system apps end up in recommended or
     * other.
     */
    public void onEventMainThread(CategorizedName categorizedName) {
        if (!isFinishing() && !processedPackages.contains(categorizedName.name)) {
            // only these system packages are listed as system apps
            if (categorizedName.category == CategorizedName.Priority.SYS && (
                    categorizedName.name.equals("com.android.systemui")
                            || categorizedName.name.equals("com.android.dialer")
                            || categorizedName.name.equals("com.android.settings")
                            || categorizedName.name.equals("com.android.packageinstaller"))
                    ) {
            systemApps.add(categorizedName.name);
        }
        pendingPackages.add(categorizedName.name);
        pendingCount++;
        // With a threshold of 5, the fifth pending app flushes the batch and refreshes; a smaller
        // remainder waits for AppScanFinishedEvent.
        if (pendingCount >= batchThreshold) {
            flushPendingApps();
            refreshUi();
        }
    }

    }

    /**
     * Flushes the last partial batch. For 23 apps and threshold 5, four batches flush as they fill
     * and the last 3 flush here; if the count was already zero, nothing runs.
     */
    public void onEventMainThread(AppScanFinishedEvent evt) {
        if (!isFinishing() && pendingCount > 0) {
            flushPendingApps();
            refreshUi();
        }
    }

    /**
     * Sorts the batch: packages already in systemApps stay only there, names in
     * DisplayUtils.recommendedPackages go to recommended, and the rest go to other. Each is marked
     * processed, then the batch and its count are reset.
     */
    private void flushPendingApps() {
        for (int i = 0; i < pendingPackages.size(); ++i) {
            String packageName = pendingPackages.get(i);
            if (!systemApps.contains(packageName)) {
                if (DisplayUtils.recommendedPackages.contains(packageName)) {
                    recommendedApps.add(packageName);
                } else {
                    otherApps.add(packageName);
                    Log.d("app",packageName);
                }
            }
            processedPackages.add(packageName);
        }
        pendingPackages.clear();
        pendingCount = 0;
    }

    /**
     * After a 500 ms delay, reads installed packages in the background and keeps those with a
     * launch intent, other than this app. It queues one CategorizedName post per app, SYS when
     * FLAG_SYSTEM is set, then queues the finished event after all of them. The loop stops once
     * the activity is finishing.
     */
    private void scheduleAppScan() {
        TaskScheduler.schedule(500L, new Runnable() {
            @Override
            public void run() {
                Logger.d("ChildLockerActivity", "start parseApps");
                List<PackageInfo> packages = InstalledAppsProvider.getInstance().getPackageInfoList(false);
                // 300 packages give a threshold of 10; 90 packages give 3, which is raised to 5.
                batchThreshold = Math.max(packages.size() / 30, 5);
                for (int i = 0; i < packages.size() && !isFinishing(); i++) {
                    final PackageInfo packageInfo = packages.get(i);
                    final String packageName = packageInfo.packageName;
                    if (getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null &&
                            !packageInfo.packageName.equals(getPackageName())) {
                        TaskScheduler.scheduleInQueue(new Runnable() {
                            @Override
                            public void run() {
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    EventBus.getDefault().post(new CategorizedName(packageName, CategorizedName.Priority.SYS));
                                } else {
                                    EventBus.getDefault().post(new CategorizedName(packageName, CategorizedName.Priority.NOTDECISION));
                                }
                            }
                        });
                    }
                }

                TaskScheduler.scheduleInQueue(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AppScanFinishedEvent());
                    }
                });
                Logger.d("ChildLockerActivity", "end parseApps");
            }
        });
    }

    /**
     * Orders locked packages before unlocked ones, then by cached app name with String.compareTo,
     * which is case-sensitive: a locked "Zoom" precedes an unlocked "Abc", and "Zebra" precedes
     * "apple". A null package or name makes the pair compare equal.
     */
    public class LockedFirstComparator implements Comparator<String> {

        @Override
        public int compare(String lpackage, String rpackage) {
            int result = 0;
            boolean leftLocked = lockerAppList.contains(lpackage);
            boolean rightLocked = lockerAppList.contains(rpackage);
            if (leftLocked || rightLocked) {
                if (leftLocked == rightLocked) {
                    String lname = InstalledAppsProvider.getInstance().getAppNameFromCache(lpackage);
                    String rname = InstalledAppsProvider.getInstance().getAppNameFromCache(rpackage);
                    result = (lpackage != null && rpackage != null && lname != null && rname != null) ? lname.compareTo(rname) : 0;
                } else {
                    result = leftLocked ? -1 :1;
                }
            } else {
                String lname = InstalledAppsProvider.getInstance().getAppNameFromCache(lpackage);
                String rname = InstalledAppsProvider.getInstance().getAppNameFromCache(rpackage);
                if (lpackage == null || rpackage == null || lname == null || rname == null) {
                     result = 0;
                } else {
                    result = lname.compareTo(rname);
                }
            }
            return result;
        }
    }

    /**
     * Adapter over one list of package names. listType is 1 for recommended, 2 for system and 3
     * for other. Type 2 requires an email address before locking.
     */
    private class AppLockAdapter extends BaseAdapter{

        private ListView listView;
        /**
         * Packages currently shown: the section list itself or a filtered copy, replaced by
         * refreshUi and the search listener.
         */
        private List<String> items;
        private int listType;

        public AppLockAdapter(Context context, ListView listView,List<String> items, int listType){
            this.listView = listView;
            this.items = items;
            this.listType = listType;
        }

        /**
         * Rebinds one row without a full notify. It finds the package's position in items and
         * rebinds the list child at that same index if such a child exists; an absent package
         * touches nothing.
         */
        private void refreshPackage(String packageName) {
            int updatePosition = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equals(packageName)) {
                    updatePosition = i;
                    break;
                }
            }

            if (updatePosition != -1) {
                View convertView = listView.getChildAt(updatePosition);
                if (convertView != null) {
                    bindItemView(convertView,updatePosition);
                }
            }
        }

        /**
         * Changes lock state in lockerAppList at once and updates the row, then persists the
         * change on a background task. LockerChangedEvent is posted only after the DAO write, and
         * the section is not re-sorted until the next refreshUi.
         */
        private void toggleLock(final String packageName) {
            final boolean remove;
            if (lockerAppList.contains(packageName)) {
                remove = true;
                lockerAppList.remove(packageName);
            } else {
                remove = false;
                lockerAppList.add(packageName);
                Analytics.logEvent("应用锁-加锁成功");
            }
            refreshPackage(packageName);
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    if (remove) {
                        LockerAppDao.removeLockerApp(packageName);
                    } else {
                        LockerAppDao.addLockerApp(packageName);
                    }
                    EventBus.getDefault().post(new LockerChangedEvent());
                }
            });
        }

        /**
         * Fills the icon, name, lock badge and last illegal-access line for the item at position.
         * The position is stored as the lock button's tag because click listeners are attached
         * once per inflated row and read the current position from it when the row is reused.
         */
        private void bindItemView(View convertView,int position){
            String packageName = items.get(position);
            ((ImageView) ViewCache.get(convertView, R.id.process_icon)).setImageDrawable(PackageUtil.getPackageIcon(packageName));
            String name = InstalledAppsProvider.getInstance().getAppNameFromCache(packageName);
            ((TextView) ViewCache.get(convertView, R.id.tv_processname)).setText(name);
            if (lockerAppList.contains(packageName)) {
                ((ImageView) ViewCache.get(convertView, R.id.addBtn)).setImageResource(R.drawable.app_locked);
            } else {
                ((ImageView) ViewCache.get(convertView, R.id.addBtn)).setImageResource(R.drawable.app_unlock);
            }
            if (lastIllegalAccessTimes.containsKey(packageName)) {
                String format = getResources().getString(R.string.illegal_access_last_time_info);
                String time = DATE_FORMAT.format(new Date(lastIllegalAccessTimes.get(packageName)));
                ((TextView)ViewCache.get(convertView,R.id.tv_illegal_access_count)).setText(String.format(format, time));
            } else {
                ((TextView)ViewCache.get(convertView,R.id.tv_illegal_access_count)).setText(R.string.no_illegal_access_tips);
            }
            ((ImageView) ViewCache.get(convertView, R.id.addBtn)).setTag(position);
        }

        @Override
        public int getCount() {
            // Reports no rows while the activity is finishing.
            return isFinishing() ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Listeners are created only for newly inflated rows; reused rows keep theirs, which
            // look up their item through the tag set in bindItemView.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.app_locker_list_item, parent, false);
                FontHelper.setFontTypeTransation(convertView,new int[]{R.id.tv_processname});
                ((ImageView) ViewCache.get(convertView, R.id.addBtn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs a lock attempt for an unlocked app. Once access is granted, a
                        // system app (listType 2) needs a stored email first, so a dialog collects
                        // it and onEmailSetSuc does the toggle. Without access on Lollipop or
                        // later, the app is remembered and UsageAccessRequestedEvent is posted
                        // after 500 ms.
                        int position = (Integer)v.getTag();
                        final String packageName = items.get(position);
                        if (!lockerAppList.contains(packageName)) {
                            Analytics.logEvent("应用锁-加锁");
                        }
                        if (checkAccessPermission(packageName)) {
                            String email = new LockerPreferences(ApplicationEx.getInstance()).getString(R.string.pref_key_lock_emailaddr);
                            if (2 == listType && StringUtils.isEmpty(email) ) {
                                EmailSetDialog dialog = new EmailSetDialog(ChildLockerActivity.this);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setData(packageName);
                                dialog.setListener(ChildLockerActivity.this);
                                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                dialog.show();
                            } else {
                                toggleLock(packageName);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                pendingLockPackage = packageName;
                                TaskScheduler.scheduleTaskOnUiThread(500L, new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post( new UsageAccessRequestedEvent());
                                    }
                                });
                            }
                        }
                    }
                });
                ((FrameLayout) ViewCache.get(convertView, R.id.layout_root)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the row's position from the lock button's tag; only apps with a
                        // recorded illegal access open IllegalAccessActivity.
                        int position = (Integer)((ImageView) ViewCache.get(v, R.id.addBtn)).getTag();
                        String packageName = items.get(position);
                        if (lastIllegalAccessTimes.containsKey(packageName)) {
                            startActivity(new Intent(ChildLockerActivity.this, IllegalAccessActivity.class).putExtra("package_name", packageName));
                        }
                    }
                });

            }

            bindItemView(convertView,position);

            return convertView;
        }
    }

    /**
     * Called by AppLockUtil when the password view closes. It loads data if not yet loaded, then
     * finishes the pending lock: in guide mode all imported apps when a password exists, otherwise
     * pendingLockPackage in the section holding it. Each branch ends with
     * checkAccessPermission(""), which asks for usage access if it is still missing.
     */
    @Override
    public void onPasswordViewHide() {
        findViewById(R.id.img_right_titile).setVisibility(View.VISIBLE);
        loadLockedApps();
        if (guideShowing.get()) {
            if (AppLockUtil.isPasswordStored(this)) {
                for (int i = 0;i<showImportAppList.size();i++){
                    recommendedAdapter.toggleLock(showImportAppList.get(i));
                    recommendedAdapter.notifyDataSetChanged();
                }
                lockedFromGuide.set(true);
                guideShowing.set(false);
            }
            checkAccessPermission("");
        }else {
            // pendingLockPackage is cleared even when the email dialog takes over, because the
            // package was already handed to the dialog through setData.
            if (pendingLockPackage != null
                    && AppLockUtil.isPasswordStored(this)) {
                if (recommendedAdapter.items.contains(pendingLockPackage)) {
                    recommendedAdapter.toggleLock(pendingLockPackage);
                } else if (systemAppsAdapter.items.contains(pendingLockPackage)) {
                    String  email = new LockerPreferences(ApplicationEx.getInstance()).getString(R.string.pref_key_lock_emailaddr);
                    if (StringUtils.isEmpty(email)) {
                        EmailSetDialog dialog = new EmailSetDialog(this);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setData(pendingLockPackage);
                        dialog.setListener(this);
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog.show();
                    } else {
                        systemAppsAdapter.toggleLock(pendingLockPackage);
                    }
                } else {
                    otherAppsAdapter.toggleLock(pendingLockPackage);
                }
                pendingLockPackage = null;
            }
            checkAccessPermission("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_right_titile:
                onMenuClicked(view);
                break;
            case R.id.recommendgames:
                ImageView recommendedArrow = (ImageView) findViewById(R.id.iv_recommend_arrow);
                toggleListCollapsed(recommendedListView,recommendedArrow,recommendedCollapsed);
                break;
            case R.id.otherapps:
                Log.d("pwd", "otherapps clicked.");
                ImageView otherAppsArrow = (ImageView) findViewById(R.id.iv_other_arrow);
                toggleListCollapsed(otherAppsListView,otherAppsArrow,otherAppsCollapsed);
                break;
            case R.id.system_apps:
                Log.d("pwd", "system clicked.");
                ImageView systemAppsArrow = (ImageView) findViewById(R.id.iv_sys_arrow);
                toggleListCollapsed(systemAppsListView,systemAppsArrow,systemAppsCollapsed);
                break;
            case R.id.switch_input_panel:
                Log.d("pwd", "switch input panel.");
                // Swaps between the DIGITS4 and PATTERN lock types, updates the switch icon, and
                // reshows the password view in change mode if a password exists, otherwise in
                // setup mode.
                if (AppLockUtil.LockTypeKind.DIGITS4 == AppLockUtil.currentLockType) {
                    AppLockUtil.currentLockType = AppLockUtil.LockTypeKind.PATTERN;
                } else {
                    AppLockUtil.currentLockType = AppLockUtil.LockTypeKind.DIGITS4;
                }
                AppLockUtil.keyboardPending = false;
                if (AppLockUtil.LockTypeKind.DIGITS4 == AppLockUtil.currentLockType) {
                    findViewById(ImageView.class, R.id.switch_input_panel).setBackgroundResource(R.drawable.switch_shoushi);
                } else {
                    findViewById(ImageView.class, R.id.switch_input_panel).setBackgroundResource(R.drawable.switch_jianpan);
                }
                passwordView.showPasswordView(AppLockUtil.isPasswordStored(this) ? AppLockUtil.PasswordMode.CHANGE_PASSWORD : AppLockUtil.PasswordMode.SET_PASSWORD);
                break;
            case R.id.btn_locker_guide_confirm:
                // With access granted, the imported apps are locked now if the intent asked for
                // the guide dialog and a password exists; otherwise password setup opens. Without
                // access on Lollipop or later, the permission request starts and
                // UsageAccessRequestedEvent is posted after 500 ms.
                if (checkAccessPermission("")){
                    if (getIntent().getBooleanExtra("main_cardview_open_guide_dialog",false)){
                        if (AppLockUtil.isPasswordStored(this)){
                            for (int i = 0;i<showImportAppList.size();i++){
                                recommendedAdapter.toggleLock(showImportAppList.get(i));
                                recommendedAdapter.notifyDataSetChanged();
                            }
                            lockedFromGuide.set(true);
                            guideShowing.set(false);
                        }else {
                            openPasswordView(AppLockUtil.PasswordMode.SET_PASSWORD);
                        }
                    }else {
                        openPasswordView(AppLockUtil.PasswordMode.SET_PASSWORD);
                    }
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        Analytics.logEvent("应用锁-授权");
                        UsageAccessHelper.requestStatAccessPermission(ChildLockerActivity.this);
                        TaskScheduler.scheduleTaskOnUiThread(500L, new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post( new UsageAccessRequestedEvent());
                            }
                        });
                    }
                }
                // Dismissing clears guideShowing through the listener. Unless the imported apps
                // are locked already, the delayed set then restores guide mode, so the permission
                // or password step that follows locks them.
                guideDialog.dismiss();
                TaskScheduler.scheduleTaskOnUiThread(500L, new Runnable() {
                    @Override
                    public void run() {
                        if (!lockedFromGuide.get()) {
                            guideShowing.set(true);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Flips one section: when it is expanded (flag false), the list hides, the arrow rotation goes
     * to 0 and the flag becomes true; the next call shows the list again with the arrow at 180
     * degrees.
     */
    public void toggleListCollapsed(ListView listView,ImageView img,AtomicBoolean collapsed){
        if (!collapsed.get()) {
            listView.setVisibility(View.GONE);
            img.setRotation(0);
            collapsed.set(true);
        }else {
            img.setRotation(180);
            listView.setVisibility(View.VISIBLE);
            collapsed.set(false);
        }
    }

    /**
     * Toggles the system app once EmailSetDialog reports an address was saved; both places that
     * open the dialog do so for system apps.
     */
    @Override
    public void onEmailSetSuc(String packageName) {
        systemAppsAdapter.toggleLock(packageName);
    }
}
