/*
 * Shows live per-app network speeds, their combined totals and the current connection name, with a
 * banner ad and a refreshing ad slot. onCreate loads the banner, then init wires the views, the
 * list adapter and the ad controller and starts loadNetworkInfo. That loader fetches the monitor's
 * show list on a background task and hands it to the UI thread, which sums the totals, updates the
 * speed texts and rebuilds the list. EventBus events then replace the list and totals (EntryList)
 * or the connection label (NetworkItem). items, totalDown and totalUp are shared by the loader's
 * UI step and the event handlers, which all run on the main thread.
 */
package smart.booster.antivirus.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.manager.NetworkMonitor;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.holder.EntryList;
import smart.booster.antivirus.model.holder.NetworkItem;
import smart.booster.antivirus.model.pojo.AppEntry;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.NetworkTypeNames;
import smart.booster.antivirus.monitor.NetworkUtils;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.monitor.SpeedFormatter;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.ViewCache;

public class NetworkStatusActivity extends BaseActivity{
    /**
     * Replaced as a whole by each load or EntryList event rather than edited in place; each
     * replacement is wrapped in a fresh adapter by onListDataChanged.
     */
    public ArrayList<AppEntry> items = new ArrayList<>();
    public SpeedListAdapter adapter;

    public TextView nameText;
    public TextView downText;
    public TextView upText;

    private TextView downUnitText;
    private TextView upUnitText;
    public ListView listView;

    private AdDisplayController adManager;

    /**
     * Combined download and upload speed shown at the top, either summed from items on load or
     * taken from an EntryList event.
     */
    private long totalDown;
    private long totalUp;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_status);
        iniAdsBanner();
        init();
        // Registration comes after init so the views exist before any event handler runs; the
        // check guards against registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void iniAdsBanner(){
        AdView adView = (AdView) findViewById(R.id.bannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so onDestroy still works when the activity never got registered.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void exitPage() {
        // When MainActivity is not in the foreground and shouldBackToMain returns true, the intent
        // from HotDotHelper is started first; in every case the page then finishes and ends the
        // timed analytics event.
        if (!MainActivity.isInForeground && shouldBackToMain()) {
            Intent backIntent = HotDotHelper.getBackDestIntent(this);
            startActivity(backIntent);
        }
        finish();
        Analytics.endTimedEvent("结果页停留时间");
    }

    /**
     * Ad slot settings for this page: 16dp of padding on each side, an AdMob width 16dp narrower
     * than the base, a refresh button that forces a new ad, and a bottom separator that is
     * revealed once an ad shows.
     */
    private class NetworkAdView extends AdViewConfig{
        public NetworkAdView(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
            super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            // Uses the outer adManager field, which init assigns right after constructing this
            // config, so the controller built around this config does the refresh.
            adManager.forceRefreshAD(true);
        }

        @Override
        public void onAdClicked(boolean isAdmob) {
        }

        @Override
        public int getAdViewPaddingLeft() {
            return ScreenUtil.dp2Px(16);
        }

        @Override
        public int getAdViewPaddingRight() {
            return ScreenUtil.dp2Px(16);
        }

        @Override
        public int getAdmobWidth() {
            // Takes 16dp in pixels off the base width; where 16dp is 48px, a base of 1080 gives
            // 1032.
            int width = super.getAdmobWidth();
            width -= ScreenUtil.dp2Px(16);
            return width;
        }


        @Override
        public void onAdShow() {
            super.onAdShow();
            // Looks the separator up on the activity and only ever makes it visible, never hides
            // it again.
            NetworkStatusActivity.this.findViewById(R.id.ad_separator_bottom).setVisibility(View.VISIBLE);
        }
    }

    public void init()
    {
        // Forget the high-usage app once its mark is 30 minutes old
        long lastHighNetworkTime = PrefsHelper.getLong("last_high_network_use_time", 0L);
        // With no stored mark the default 0 makes the difference equal to the current time, so the
        // stored package name is cleared as well.
        if (System.currentTimeMillis() - lastHighNetworkTime >= 30*60*1000L) {
            PrefsHelper.setString("network_high_use_package_name", "");
            PrefsHelper.setLong("last_high_network_use_time", 0L);
        }
        setPageTitle(R.string.page_network);
        nameText = (TextView) findViewById(R.id.tv_network_name);

        // The adapter starts on the empty items list so the list view has an adapter before data
        // arrives; onListDataChanged later swaps in a new one.
        adapter = new SpeedListAdapter(this, items);

        downText = (TextView) findViewById(R.id.tv_network_down);
        upText = (TextView) findViewById(R.id.tv_network_up);

        downUnitText = (TextView) findViewById(R.id.tv_network_down_unit);
        upUnitText = (TextView) findViewById(R.id.tv_network_up_unit);

        listView = (ListView) findViewById(R.id.block_list);
        listView.setAdapter(adapter);

        adManager = new AdDisplayController(new NetworkAdView(getWindow().getDecorView(), "", "ca-app-pub-0000000000000000/0000000000", 0, "",true));
        adManager.setRefreshInterval(300000L);//每5分钟刷新一次广告内容
        // Refreshes come from the five-minute timer, the refresh button through onRefreshClicked
        // and the call below, not from ad clicks.
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD();

        // Must come after the views and adapter are set up, since its UI-thread step writes to
        // them.
        loadNetworkInfo();
    }


    private void loadNetworkInfo()
    {
        // getShowList runs off the main thread; only its result crosses to the UI thread, where
        // items, the totals and the views are touched.
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppEntry> showList = NetworkMonitor.instance().getShowList();
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With a null showList, items becomes null and the loop throws; the
                            // catch swallows it after the totals were zeroed, so the texts and the
                            // list keep their previous values.
                            items = showList;
                            // Totals are rebuilt from zero on each load, with downSpeed summed
                            // into totalDown and upSpeed into totalUp. For example, download
                            // speeds 1024 and 2048 give totalDown 3072.
                            totalDown = totalUp = 0;
                            for (AppEntry pi : items) {
                                totalDown += pi.downSpeed;
                                totalUp += pi.upSpeed;
                            }

                            refreshSpeedTexts();

                            onListDataChanged();
                        } catch (Exception e) {
                            if(showList != null && items != null) {
                            }
                        }
                    }
                });
            }
        });




        // The first label comes from this intent extra and is set at once, before the background
        // load finishes; a later NetworkItem event overwrites it, and a missing extra gives null,
        // which TextView shows as empty.
        String currentstatus = getIntent().getStringExtra("network_currnet_status");
        nameText.setText(currentstatus);
    }



    /**
     * Builds a new adapter around the current items instead of notifying the old one, because
     * items is replaced by a new list and the old adapter keeps its own reference. When items is
     * null the new adapter is made but not installed, so the list keeps its previous rows.
     */
    public void onListDataChanged()
    {
        adapter = new SpeedListAdapter(this, this.items);
        if (this.items == null)
            return;

        listView.setAdapter(adapter);
    }

    private void refreshSpeedTexts() {
        // formatSizeByteToArray returns the number in slot 0 and the unit in slot 1; appending
        // "/s" turns the unit into a rate.
        String[] downSpeedText = FormatUtils.formatSizeByteToArray(NetworkStatusActivity.this, totalDown, true);
        String[] upSpeedText = FormatUtils.formatSizeByteToArray(NetworkStatusActivity.this, totalUp, true);
        downText.setText(downSpeedText[0]);
        downUnitText.setText(downSpeedText[1] + "/s");
        upText.setText(upSpeedText[0]);
        upUnitText.setText(upSpeedText[1] + "/s");
    }

    /**
     * Holds the list reference given at construction. Row views are recycled, so click listeners
     * are attached once per inflated view and find their row through the position stored in the
     * view tag on each bind.
     */
    public class SpeedListAdapter extends BaseAdapter {
        private ArrayList<AppEntry> items;
        public SpeedListAdapter(Context context, ArrayList<AppEntry> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty; getItem has no such guard and relies on positions
            // staying below getCount.
            return items != null ? items.size() : 0;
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
            if (convertView == null) {
                // Listeners are set only here, when a row is first inflated, so they must read the
                // position from the tag rather than capture position, because the view is later
                // reused for other rows.
                convertView = LayoutInflater.from(NetworkStatusActivity.this).inflate(R.layout.layout_network_speed_item, null);

                LinearLayout layout = ViewCache.get(convertView, R.id.id_netspeed_item);

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the position written at the end of the getView call that last
                        // bound this view.
                        int pos = (int) view.getTag();
                        final AppEntry app = (AppEntry) getItem(pos);
                        Logger.d("speed", "item: " + app.name);
                        IntentUtil.showAppDetailPage(NetworkStatusActivity.this, 2, app.name, false, "App详情页-从实时网络进入");
                    }
                });

                // The row and its action button both open the same app detail page for the row's
                // package.
                TextView clearBtn = ViewCache.get(convertView, R.id.tv_action);
                clearBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag();
                        final AppEntry app = (AppEntry) getItem(pos);
                        IntentUtil.showAppDetailPage(NetworkStatusActivity.this, 2, app.name, false, "App详情页-从实时网络进入");
                    }
                });
            }

            AppEntry app = (AppEntry) getItem(position);

            ((ImageView) ViewCache.get(convertView, R.id.id_netspeed_icon)).setImageDrawable(PackageUtil.getPackageIcon(app.name));
            ((TextView) ViewCache.get(convertView, R.id.id_netspeed_title)).setText(PackageUtil.getNameByPackage(app.name));
            ((TextView) ViewCache.get(convertView, R.id.id_netspeed_down_speed)).setText(SpeedFormatter.speedToString(app.downSpeed));
            ((TextView) ViewCache.get(convertView, R.id.id_netspeed_up_speed)).setText(SpeedFormatter.speedToString(app.upSpeed));

            // The package stored as the high-use app gets a red action button. Every other row is
            // set back to green, which matters because a recycled view may still carry red from an
            // earlier row.
            String lastPackageName = PrefsHelper.getString("network_high_use_package_name", "");
            if(app.name.equals(lastPackageName)){
                ViewCache.get(convertView, R.id.tv_action).setBackgroundResource(R.drawable.btn_red_selector_round4dp);
            }else{
                ViewCache.get(convertView, R.id.tv_action).setBackgroundResource(R.drawable.btn_green_ff00c858_selector_round4dp);
            }

            // Tags are written on every bind, new or recycled, so the listeners attached at
            // inflation see this row's position.
            ViewCache.get(convertView, R.id.id_netspeed_item).setTag(position);
            ViewCache.get(convertView, R.id.tv_action).setTag(position);
            return convertView;
        }
    }

    /**
     * The entries are cloned so later changes to the event's list do not reach the adapter's list;
     * totals come straight from the event rather than being summed. Runs on the main thread, so
     * unlike loadNetworkInfo it needs no hand-off.
     */
    public void onEventMainThread(EntryList list)
    {
        Logger.d("Speedxx", "OnNetworkSpeedDataUpdated: " + list.totalUpSpeed + " " + list.totalDownSpeed);
        this.items = (ArrayList<AppEntry>) list.entries.clone();
        this.totalDown = list.totalDownSpeed;
        this.totalUp = list.totalUpSpeed;

        refreshSpeedTexts();

        onListDataChanged();
    }


    /**
     * Sets the label from the connect type: "default" maps the network type through typeNames or
     * shows the disconnected text; "connected" shows a failure text when the info is not
     * connected, the event title for Wi-Fi, or the type name otherwise; "connecting" and "scaning"
     * show fixed texts; any other type leaves the label unchanged.
     */
    public void onEventMainThread(NetworkItem item)
    {
        switch (item.getNetworkConnectType())
        {
            case "default":
            {
                if(NetworkTypeNames.typeNames.containsKey(item.getNetworkType()))
                nameText.setText(NetworkTypeNames.typeNames.get(item.getNetworkType()));
                else
                    nameText.setText(R.string.network_disconnect);
            }
            break;
            case "connected":
            {
                if(!item.getInfo().isConnected())
                    nameText.setText(ResourceUtil.getString(R.string.connect_fail_network));
                else {
                    if(item.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
                        nameText.setText(item.getTitle());

                    }
                    else
                        nameText.setText(NetworkUtils.getNetWorkTypeName(this, item.getNetworkType()));
                }
            }
            break;
            case "connecting":
            {
                nameText.setText(ResourceUtil.getString(R.string.connect_network));
            }
            break;
            case "scaning":
            {
                nameText.setText(ResourceUtil.getString(R.string.scanning));
            }
            break;
            default:
                break;
        }
    }



    /**
     * Returns the text between the first and the last double quote, because the match is greedy:
     * "Home" in quotes gives Home, and a"b"c"d gives b"c. Without a pair of quotes, find fails and
     * group throws IllegalStateException, so the input comes back unchanged; a null input throws
     * inside matcher and null is returned.
     */
    public static String extractSSIDString(String ssid){
        try {
            Pattern pattern = Pattern.compile("\"(.*)\"");
            Matcher matcher = pattern.matcher(ssid);
            matcher.find();
            ssid = matcher.group(1);
        }
        catch(IllegalStateException igexception){
        }
        catch(Throwable thex){
        }
        return ssid;
    }
}
