/*
 * Settings screen for picking the app language, the page shown at start and the quick charging
 * switch. onCreate calls initData, which fills the languages and tabs lists from preferences and
 * labels the rows; setListeners then sends every row's click to onClick, which opens a dialog or
 * flips the switch. Both dialog adapters read the shared lists by position, so a row's position is
 * also its index into those lists. Choosing a different language saves it, finishes this activity
 * and starts a new copy with the "langchanged" extra set to true.
 */
package smart.booster.antivirus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.holder.StartTimeHolder;
import smart.booster.antivirus.model.pojo.LanguageInfo;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.LocaleUtil;
import smart.booster.antivirus.monitor.ResourceUtil;

/**
 * One OnClickListener serves all four clickable rows; onClick tells them apart by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in initData before prepareLanguageData runs, because prepareLanguageData calls
     * getLanguage on it.
     */
    private LocaleUtil languageManager;
    /**
     * True when the intent carried "langchanged"; it is also set just before the restart in the
     * language dialog. Only doBack reads it.
     */
    private boolean languageChanged;

    //语言
    private List<LanguageInfo> languages = new ArrayList<LanguageInfo>();

    //Tab
    private List<TabItem> tabs = new ArrayList<TabItem>();

    /**
     * A single adapter is shared by every tab dialog; it reads tabs and the stored page each time
     * it draws a row, so it needs no refresh after a choice.
     */
    private TabAdapter tabAdapter = new TabAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initData must come first: it looks up the views and fills the lists that the click
        // handlers and dialogs later read.
        initData();
        setListeners();
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * The order of these entries is the order of the language dialog, and a tapped row's position
     * indexes this list directly.
     */
    private void prepareLanguageData() {
        languages.add(new LanguageInfo("English", "en"));
        languages.add(new LanguageInfo("中文", "zh"));
        languages.add(new LanguageInfo("العربية", "ar"));
        languages.add(new LanguageInfo("Deutsch", "de"));
        languages.add(new LanguageInfo("Español", "es"));
        languages.add(new LanguageInfo("Français", "fr"));
        languages.add(new LanguageInfo("हिन्दी", "hi"));
        languages.add(new LanguageInfo("Indonesia", "in"));
        languages.add(new LanguageInfo("Italiano", "it"));
        languages.add(new LanguageInfo("日本語", "ja"));
        languages.add(new LanguageInfo("한국어", "ko"));
        languages.add(new LanguageInfo("Português", "pt"));
        languages.add(new LanguageInfo("Русский", "ru"));
        languages.add(new LanguageInfo("ไทย", "th"));
        languages.add(new LanguageInfo("Türkçe", "tr"));
        languages.add(new LanguageInfo("Tiếng Việt", "vi"));
        // Sets the label to the native name for the current code, e.g. "ja" shows 日本語. A code
        // outside these sixteen leaves the label as the layout set it.
        if (languageManager.getLanguage().equals("en")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("English");
        } else if (languageManager.getLanguage().equals("zh")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("中文");
        } else if (languageManager.getLanguage().equals("ar")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("العربية");
        } else if (languageManager.getLanguage().equals("de")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("Deutsch");
        } else if (languageManager.getLanguage().equals("es")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("Español");
        } else if (languageManager.getLanguage().equals("fr")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("Français");
        } else if (languageManager.getLanguage().equals("hi")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("हिन्दी");
        } else if (languageManager.getLanguage().equals("in")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("Indonesia");
        } else if (languageManager.getLanguage().equals("it")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("Italiano");
        } else if (languageManager.getLanguage().equals("ja")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("日本語");
        } else if (languageManager.getLanguage().equals("ko")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("한국어");
        } else if (languageManager.getLanguage().equals("pt")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("Português");
        } else if (languageManager.getLanguage().equals("ru")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("Русский");
        } else if (languageManager.getLanguage().equals("th")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("ไทย");
        } else if (languageManager.getLanguage().equals("tr")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("Türkçe");
        } else if (languageManager.getLanguage().equals("vi")) {
            findViewById(TextView.class, R.id.tv_current_language).setText("Tiếng Việt");
        }
    }

    private void onLanguageChanged() {
    }

    private void initData() {
        languageManager = LocaleUtil.get();
        prepareLanguageData();
        // The restart in the language dialog puts true here; a normal launch gets the default
        // false.
        languageChanged = getIntent().getBooleanExtra("langchanged", false);
        findViewById(TextView.class, R.id.tv_title).setText(R.string.settings);
        // The stored value is used as an index into tabs, so it must be 0 to 2. Each pageIndex
        // equals its position, so 2 labels the row with the security page title, and the default 1
        // with the boost page.
        int showPage = PrefsHelper.getInt("default_show_page", 1);
        tabs.add(new TabItem(0, ResourceUtil.getString(R.string.clean_page)));
        tabs.add(new TabItem(1, ResourceUtil.getString(R.string.boost_page)));
        tabs.add(new TabItem(2, ResourceUtil.getString(R.string.security_page)));
        findViewById(TextView.class, R.id.tv_current_tab).setText(tabs.get(showPage).title);


        // Defaults to off, matching the default used by toggleChargingSwitch.
        boolean enable = PrefsHelper.getBoolean("quick_charging_enable", false);
        findViewById(ImageView.class, R.id.iv_charging_switch).setImageResource(enable ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);
    }

    private void setListeners() {
        findViewById(R.id.layout_language).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.layout_selectTab).setOnClickListener(this);

        findViewById(R.id.layout_charging_switch).setOnClickListener(this);
    }

    private void showDialog() {
        // Does not build or show a dialog while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_setting_language, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(new LanguageAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The dialog closes whether or not the choice changes anything.
                dialog.dismiss();
                // The saved value defaults to "", which matches no code, so the first choice ever
                // made is always applied, even when it is the language already in use.
                String savedLanguage = application.getGlobalSettingPreference().getString("lion_language", "");
                String newLanguage = languages.get(position).getShortName();
                // Picking the saved language does nothing more. Otherwise the steps run in order:
                // save and refresh the locale, record the code, finish, post StartTimeHolder on
                // the EventBus, then start a new SettingActivity so its texts load in the new
                // language.
                if (!savedLanguage.equals(newLanguage)) {
                    languageManager.saveLanguage(languages.get(position).getShortName());
                    LocaleUtil.get().refreshLanguage();
                    // commit writes the code synchronously, so it is stored before the activity
                    // finishes.
                    application.getGlobalSettingPreference().edit().putString("lion_language", newLanguage).commit();
                    finish();
                    EventBus.getDefault().post(new StartTimeHolder());
                    Intent intent = IntentUtil.createActivityStartIntent(SettingActivity.this, SettingActivity.class);
                    intent.putExtra("langchanged", true);
                    languageChanged = true;
                    startActivity(intent);
                }
            }

        });
        dialog.show();
    }

    class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView.
            convertView = View.inflate(SettingActivity.this, R.layout.layout_language_choose_item, null);
            TextView country = (TextView) convertView
                    .findViewById(R.id.tv_country);
            ImageView selected = (ImageView) convertView
                    .findViewById(R.id.iv_checked);
            country.setText(languages.get(position).getLanguageName());
            // The check mark follows the locale of the resources configuration, not the saved
            // "lion_language" value.
            Locale current = getResources().getConfiguration().locale;
            String currentLanguage = current.getLanguage().toLowerCase();
            // Compares the lowercased locale language with the entry's code, e.g. "en" ends with
            // "en", so the English row is checked.
            if (currentLanguage.endsWith(languages.get(position).getShortName())) {
                selected.setVisibility(View.VISIBLE);
            } else {
                selected.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    private void toggleChargingSwitch() {
        // Reads, inverts and writes the flag back. With the default false, the first tap turns it
        // on.
        boolean enable = !PrefsHelper.getBoolean("quick_charging_enable", false);
        PrefsHelper.setBoolean("quick_charging_enable", enable);
        findViewById(ImageView.class, R.id.iv_charging_switch).setImageResource(enable ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);
        // Opens and closes an analytics session around a single event that records the new state.
        Analytics.onStartSession(ApplicationEx.getInstance());
        Analytics.logEvent(enable ? "SmartLock开启-设置项" : "SmartLock关闭-设置项");
        Analytics.onEndSession(ApplicationEx.getInstance());
    }

    private void doBack() {
        // Both the system back key and the on-screen back row reach this method.
        if (languageChanged) {
            onLanguageChanged();
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // Ids that no case matches are ignored.
        switch (view.getId()) {
            case R.id.layout_language:
                showDialog();
                break;
            case R.id.layout_selectTab:
                showTabDialog();
                break;
            case R.id.layout_charging_switch:
                toggleChargingSwitch();
                break;
            case R.id.ll_back:
                doBack();
                break;
        }
    }

    /**
     * Replaced each time showTabDialog runs, so it holds the list of the dialog opened most
     * recently.
     */
    private ListView lstSelectTab;

    private void showTabDialog() {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.diolog_setting_selecttab, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        lstSelectTab = (ListView) view.findViewById(R.id.list_selectTab);
        lstSelectTab.setAdapter(tabAdapter);
        lstSelectTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes tabs; the item's pageIndex, not the position, is stored,
                // though the two are equal for the three entries.
                TabItem item = tabs.get(position);
                PrefsHelper.setInt("default_show_page", item.pageIndex);
                // Updates the label at once, since initData only sets it during onCreate.
                findViewById(TextView.class, R.id.tv_current_tab).setText(item.title);
                dialog.dismiss();
                Map<String, String> par = new HashMap<String, String>();
                // The page index is sent as a string under "key", e.g. "0" for the clean page.
                par.put("key", item.pageIndex + "");
                Analytics.logEvent("设置启动页面", par);
            }
        });
        dialog.show();
    }

    /**
     * Pairs a page index with the title shown in the label and in the dialog rows.
     */
    private class TabItem {
        String title;
        int pageIndex;

        public TabItem(int pageIndex, String title) {
            this.pageIndex = pageIndex;
            this.title = title;
        }
    }

    class TabAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Like LanguageAdapter, it inflates a new row on each call.
            convertView = View.inflate(SettingActivity.this, R.layout.layout_tab_choose_item, null);
            TabItem item = (TabItem) getItem(position);
            TextView tvTab = (TextView) convertView
                    .findViewById(R.id.tv_tabshow);
            ImageView selected = (ImageView) convertView
                    .findViewById(R.id.iv_selected);
            tvTab.setText(item.title);
            // Reads the preference for every row so the mark follows the newest choice; the
            // default 1 matches initData.
            int currentTab = PrefsHelper.getInt("default_show_page", 1);
            if (currentTab == item.pageIndex) {
                selected.setVisibility(View.VISIBLE);
            } else {
                selected.setVisibility(View.GONE);
            }
            return convertView;
        }

    }
    
    
}
