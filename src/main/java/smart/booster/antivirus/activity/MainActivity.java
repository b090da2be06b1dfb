/*
 * Builds the home screen from three page objects shown in a ViewPager, keeps exactly one of them
 * marked visible, and passes lifecycle calls and back presses on to them. showStartPage must run
 * in onCreate before onResume, because onResume, onPause and onBackPressed index the pages array
 * with current, which starts at -1. onNewIntent applies a new intent's start page and update URL
 * to the running screen. EventBus events rebuild the screen after a language change, or offer the
 * rate dialog after the server config arrives.
 */
package smart.booster.antivirus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.update.sdk.client.Updater;
import com.updater.client.model.UpdateCheckResult;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.homecard.BoostCardPage;
import smart.booster.antivirus.homecard.JunkCleanCard;
import smart.booster.antivirus.homecard.SecurityScanCard;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.manager.ServerConfigManager;
import smart.booster.antivirus.model.holder.ServerConfigUpdatedEvent;
import smart.booster.antivirus.model.holder.StartTimeHolder;
import smart.booster.antivirus.monitor.LocaleUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ShortcutUtils;
import smart.booster.antivirus.ui.page.BasePage;
import smart.booster.antivirus.ui.page.PageAdapter;
import smart.booster.antivirus.view.dialog.UpdateDialog;
import smart.booster.antivirus.view.dialog.RateDialog;

/**
 * Home screen: the junk (0), boost (1) and security (2) pages in a ViewPager. The start page comes
 * from the "jump_target" extra, else from HotDotHelper.
 */
public class MainActivity extends BaseActivity {
    /**
     * Static and volatile so code outside this activity, on any thread, can read it; it is true
     * between onResume and onPause.
     */
    public static volatile boolean isInForeground = false;
    private BasePage[] pages;
    private ViewPager viewPager;
    /**
     * Index of the page last made visible, or -1 before the first selectPage; it is compared by
     * selectPage so the same page is not made visible twice.
     */
    private int current = -1;
    /**
     * Stays non-null once built, so later ServerConfigUpdatedEvents cannot open a second dialog on
     * this screen instance.
     */
    private RateDialog rateDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        pages = new BasePage[]{
                new JunkCleanCard(this, R.layout.layout_junk_clean_page, false),
                new BoostCardPage(this, R.layout.layout_boost_page, false),
                new SecurityScanCard(this, R.layout.layout_security_page, false)};
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With three pages, a limit of 2 keeps the other two pages within range of any position,
        // so all three page views stay attached while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PageAdapter(pages.length, new PageAdapter.PageProvider() {
            @Override
            public View getViewPage(int position) {
                // The array order fixes the positions: 0 junk, 1 boost, 2 security, matching the
                // jump_target values.
                return pages[position].getView();
            }
        }));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes take the same path as showStartPage, so the visibility handover lives in
                // one place.
                selectPage(position);
            }
        });
        findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        // Both home-screen shortcuts are requested only while the shortcut_create preference is
        // false.
        if (!PrefsHelper.getBoolean("shortcut_create", false)) {
            ShortcutUtils.createShortcut(ResourceUtil.getString(R.string.boost_page), ShortcutActivity.class.getName(), R.drawable.ico_notify_boost, "");
            ShortcutUtils.createShortcut(ResourceUtil.getString(R.string.security_page), ShortcutSecurityActivity.class.getName(), R.drawable.ico_notify_security, "");
        }
        // Sets current before the first onResume, which indexes pages with it.
        showStartPage(getIntent());
        showUpdateDialog(getIntent());
        showRateDialogIfAllowed();
        EventBus.getDefault().register(this);
    }

    /**
     * Posted by the settings on a language change: the home screen is built again in the new
     * language.
     */
    public void onEventMainThread(StartTimeHolder holder) {
        recreate();
    }

    /**
     * The config may arrive after onCreate, so the rate check runs again; the rateDialog guard
     * keeps it to one dialog.
     */
    public void onEventMainThread(ServerConfigUpdatedEvent event) {
        showRateDialogIfAllowed();
    }

    /**
     * Once a screen, when the server config's rate switch is on and lists the app's language.
     */
    private void showRateDialogIfAllowed() {
        ServerConfigManager config = ServerConfigManager.getInstance();
        if (rateDialog != null || !config.isGoogleRateEnable()
                || !config.getGoogleRateLanguageList().contains(LocaleUtil.get().getLanguage())) {
            return;
        }
        rateDialog = new RateDialog(this, new RateDialog.Callback() {
            @Override
            public void onOk() {
                ApplicationEx.getInstance().goToMarket(MainActivity.this, getPackageName());
            }

            @Override
            public void onCancel() {
            }
        });
        rateDialog.show();
    }

    /**
     * UpdateReceiver's "updateUrl": the update dialog, whose confirm opens the download.
     */
    private void showUpdateDialog(Intent intent) {
        String updateUrl = intent.getStringExtra("updateUrl");
        // Ordinary launches have no updateUrl extra, so no dialog appears.
        if (updateUrl != null) {
            new UpdateDialog(this, new Updater(this, new UpdateCheckResult(updateUrl, false, null, null))).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras.
        setIntent(intent);
        showStartPage(intent);
        showUpdateDialog(intent);
    }

    private void showStartPage(Intent intent) {
        // An explicit jump_target wins over HotDotHelper's value; either is used directly as the
        // page index, so it is expected to be 0 to 2.
        int page = intent.getIntExtra("jump_target", HotDotHelper.getHotDotFeaturePageInfo());
        viewPager.setCurrentItem(page, false);
        // Called directly because ViewPager sends no onPageSelected when the item does not change,
        // as with page 0 on first launch; when the listener does fire too, selectPage's equality
        // check makes the second call do nothing.
        selectPage(page);
    }

    private void selectPage(int position) {
        if (position == current) {
            return;
        }
        // Skipped on the first call, when no page has been made visible yet.
        if (current >= 0) {
            pages[current].becomeInVisible();
        }
        current = position;
        pages[current].becomeVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;
        for (BasePage page : pages) {
            page.pageOnResume();
        }
        // Every page gets pageOnResume, but only the selected one becomes visible; onPause undoes
        // this in reverse order.
        pages[current].becomeVisible();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
        pages[current].becomeInVisible();
        for (BasePage page : pages) {
            page.pageOnPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        for (BasePage page : pages) {
            page.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The visible page may consume the back press; only when it returns false does the
        // activity close.
        if (!pages[current].onBackPressed()) {
            super.onBackPressed();
        }
    }
}
