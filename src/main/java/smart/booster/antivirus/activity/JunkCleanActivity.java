/*
 * Runs the junk-clean screen in three phases: an entry check, a scan, and a sequential clean. The
 * entry check skips straight to JunkCleanResultActivity when a clean happened within the last two
 * hours. Otherwise the scan fills five sections from JunkScanManager, either from its valid cache
 * or from a live scan whose callbacks update the lists. Each section's SectionState (items, byte
 * size, selection mode 1 all / 2 some / 3 none) drives the button total, the list of items to
 * clean, and what is written back to the scan manager's cache. Cleaning takes one item at a time,
 * and each JunkCleanListener callback removes the finished head and starts the next. Callbacks
 * whose scan version differs from the manager's current one are ignored.
 */
package smart.booster.antivirus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbage.api.JunkCleanApi;
import com.garbage.api.JunkCleanListener;
import com.garbage.api.JunkCleanManager;
import com.garbage.api.JunkScanManager;
import com.garbage.api.JunkScanManagerListener;
import com.garbage.pojo.ItemNode;
import com.garbage.pojo.JunkListModel;
import com.garbage.pojo.JunkRunningAppInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.R;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.manager.JunkPreScanner;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.holder.FlagCount;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.FeatureFillView;
import smart.booster.antivirus.view.TriCheckBox;
import smart.booster.antivirus.view.ViewCache;

/**
 * 垃圾清理主界面
 */

public class JunkCleanActivity extends BaseActivity implements View.OnClickListener, JunkCleanListener, JunkScanManagerListener {

    /**
     * Set true in onCreate and false in onDestroy, so other code can tell whether an instance is
     * alive.
     */
    public static boolean isActive = false;
    /**
     * A non-zero value means the timed analytics event for scanning is still open. onScanComplete
     * or onDestroy ends it and resets the value to 0, so it is ended only once.
     */
    private long scanStartTime;
    /**
     * Same contract as scanStartTime, but for the clean phase; only onDestroy ends it.
     */
    private long cleanStartTime;
    /**
     * Set by stopScan. While true, the action button is ignored; onScanComplete sets it back to
     * false.
     */
    private boolean scanStopped;
    /**
     * Queue of nodes being cleaned. Index 0 is the item in progress and is removed only when its
     * end callback arrives. finishPage does nothing while this list is non-empty.
     */
    private List<ItemNode<JunkListModel>> itemsToClean = new ArrayList<>();
    /**
     * True from startScanJob until stopScan or onScanComplete. While set, header checkboxes cannot
     * change a section's mode.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Set only when stopScan interrupts a running scan. It blocks the "fully cleaned" timestamp
     * and the automatic jump to the result page when no junk was found.
     */
    private AtomicBoolean stoppedByUser = new AtomicBoolean(false);
    private AtomicLong totalJunkSize = new AtomicLong(0);
    /**
     * 当前选中待清理的大小，传给结果页
     */
    private long junkToCleanSize = -1;
    /**
     * Keys 1 to 5 match the keys of sectionStates and sectionTitleIds; section 5 holds memory data
     * and is handled separately throughout.
     */
    private SparseArray<ListView> sectionListViews = new SparseArray<>();
    /**
     * SparseArray keeps keys sorted, so index loops over this array visit sections 1 to 5 in
     * order. Other loops rely on the same index lining up with sectionListViews.
     */
    private SparseArray<SectionState> sectionStates = new SparseArray<SectionState>() {
        {
            put(1, new SectionState());
            put(2, new SectionState());
            put(3, new SectionState());
            put(4, new SectionState());
            put(5, new SectionState());
        }
    };
    private SparseArray<Integer> sectionTitleIds = new SparseArray<Integer>() {
        {
            put(1, R.string.section_cache);
            put(2, R.string.section_apk);
            put(3, R.string.section_residual);
            put(4, R.string.section_ad);
            put(5, R.string.section_memory);
        }
    };
    /**
     * Pseudo progress value that starts at 50 and is raised by onSucScanOnePath, but never above
     * 95.
     */
    private AtomicInteger progressStep = new AtomicInteger(50);
    /**
     * Time of the last progress step; 0 means no path has been reported yet.
     */
    private AtomicLong lastProgressTime = new AtomicLong(0);
    /**
     * Selected byte total captured when cleaning starts. finishPage subtracts it from
     * totalJunkSize to record what is left, e.g. 300 MB found and 200 MB cleaned stores 100 MB.
     */
    private long initialJunkSize;
    private ListView junkListView;
    private int itemsToCleanCount = 0;
    /**
     * Set from updateTotalSize and counted down per item in cleanNextItem, clamped at 0, to show
     * the remaining amount during cleaning.
     */
    private long selectedSize = 0;
    private boolean cleanStarted;
    /**
     * 用于展示扫描路径的垃圾项，定时逐个移除
     */
    public List<ItemNode<JunkListModel>> scanPathItems = new ArrayList<>();
    /**
     * Computed once the clean queue empties: true when any section was not in mode 1.
     */
    private boolean hasPartialJunk;
    /**
     * Once the result page has been started, finishPage does not also launch the back destination.
     */
    private boolean resultOpened;
    /**
     * 扫描之前开始判断是否符合页面入口判断条件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Decides before inflating any layout whether to scan at all, so the skip path never
        // creates views or starts a scan.
        super.onCreate(savedInstanceState);
        isActive = true;
        // 7200000 ms is two hours. For example, a full clean 90 minutes ago gives 5,400,000, which
        // is below the limit, so cleaned is true.
        boolean cleaned = (System.currentTimeMillis() - PrefsHelper.getLong("last_junk_clean", 0)) < 7200000L;
        boolean halfCleaned = (System.currentTimeMillis() - PrefsHelper.getLong("last_half_junk_clean", 0)) < 7200000L;
        // Skips if a full clean is recent, or if a partial clean is recent and the last pre-scan
        // found nothing.
        if (cleaned || (halfCleaned && JunkPreScanner.getInstance().getLastPreScanJunkSize() == 0)) {
            // skip clean
            Intent intent = IntentUtil.createActivityStartIntent(this, JunkCleanResultActivity.class);
            intent.putExtra("intent_data", junkToCleanSize);
            intent.putExtra("back_to_main", shouldBackToMain());
            startActivity(intent);
            resultOpened = true;
            // itemsToClean is empty and no scan runs, so finishPage finishes at once. It also
            // records a pre-scan size of max(0, 0 - 0) = 0.
            finishPage();
        } else {
            // Layout and views must exist before startScan, because scan callbacks and the cache
            // path write into sectionListViews and their adapters.
            setContentView(R.layout.activity_junk_clean);
            iniAdsBanner();
            initViews();
            startScan();
        }
    }

    public void iniAdsBanner() {
        AdView mBannerAdView = (AdView) findViewById(R.id.bannerAdView);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        mBannerAdView.loadAd(bannerRequest);
    }

    @Override
    public void onBackPressed() {
        // The analytics event is logged only when back is pressed during a scan.
        if (scanning.get()) {
            Analytics.logEvent("\u5783\u573e\u6e05\u7406\u70b9\u51fbback\u952e\u6b21\u6570");
        }
        // Posts FlagCount with true and the feature id from the launching intent (default 0);
        // finishClean posts the same event with false.
        EventBus.getDefault().post(new FlagCount(true, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE_ID, 0)));
        // Does not close the page while items are still queued for cleaning, and during a scan
        // that already found junk it only stops the scan.
        finishPage();
    }

    @Override
    protected void onDestroy() {
        // Closes any timed analytics event still open if the page dies mid-scan or mid-clean.
        if (scanStartTime != 0) {
            Analytics.endTimedEvent("\u5783\u573e\u6e05\u7406\u626b\u63cf\u65f6\u95f4");
            scanStartTime = 0;
        }
        if (cleanStartTime != 0) {
            Analytics.endTimedEvent("\u5783\u573e\u6e05\u7406\u6e05\u7406\u65f6\u95f4");
            cleanStartTime = 0;
        }
        // Unschedules the path animation so it cannot touch scanPathItems after destruction.
        TaskScheduler.removeScheduledTask(pathRefreshTask);
        JunkCleanApi.getInstance(this).close();
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                // Once a scan is stopped the button is inert until onScanComplete resets the flag.
                // During a scan it acts as stop, and after the scan it starts cleaning.
                if (!scanStopped) {
                    if (scanning.get()) {
                        Analytics.logEvent("\u5783\u573e\u6e05\u7406\u70b9\u51fbstop\u952e\u6b21\u6570");
                        stopScan();
                    } else {
                        startClean();
                    }
                }
                break;
            case R.id.layout_list_view_header:
                // The header's tag holds its section key, set in initViews.
                toggleSectionExpanded((Integer) v.getTag());
                break;
        }
    }

    private void finishPage() {
        // While cleaning is in progress the queue is non-empty, so back presses and repeated calls
        // do nothing.
        if (itemsToClean.size() <= 0) {
            // Evaluated before stopScan clears scanning. A running scan that already reported junk
            // is only stopped and the page stays open to show the results.
            boolean finished = !(scanning.get() && JunkScanManager.getInstance(this).getTotalJunkSize() > 0);
            stopScan();
            if (finished) {
                if (!resultOpened) {
                    // Opens the back destination only when no result page was started,
                    // MainActivity is not in the foreground, and shouldBackToMain agrees.
                    if (!MainActivity.isInForeground && shouldBackToMain()) {
                        startActivity(HotDotHelper.getBackDestIntent(this));
                    }
                }
                // The manager's cached sections are rewritten only after a user stop or a clean,
                // so an untouched scan leaves the cache as the scanner produced it.
                if (stoppedByUser.get() || cleanStarted) {
                    saveSectionData();
                }
                finish();
                // Records the junk still left after this visit, never negative.
                JunkPreScanner.getInstance().setPreScanDataSize(Math.max(0, totalJunkSize.get() - initialJunkSize));
            }
        }
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // With a valid manager cache, copies each section's items and size locally and replays
        // them with a short animation; otherwise a live scan starts.
        JunkScanManager scanManager = JunkScanManager.getInstance(this);
        scanStartTime = System.currentTimeMillis();
        Analytics.logEvent("\u5783\u573e\u6e05\u7406\u626b\u63cf\u65f6\u95f4", true);
        if(scanManager.hasValidCache()) {
            for(int i = 0; i < sectionStates.size(); i++) {
                sectionStates.valueAt(i).items = scanManager.getSectionJunkData(sectionStates.keyAt(i));
                sectionStates.valueAt(i).size = scanManager.getSectionJunkSize(sectionStates.keyAt(i));
            }
            loadCachedSections();
        } else
            startScanJob();
    }

    /**
     * Applies FontHelper to the total-size unit text and the action button of the whole window.
     */
    private void applyFontTypes() {
        int[] textViewIds = {R.id.tv_junk_total_size_unit, R.id.btn_action};
        FontHelper.setFontTypeTransation(getWindow().getDecorView(), textViewIds);
    }

    private void initViews() {
        setPageTitle(R.string.page_junk_clean);
        // Keys must match sectionStates so the index-based loops in onScanComplete pair the right
        // list with the right state.
        sectionListViews.append(1, findViewById(ListView.class, R.id.lv_cache_junk));
        sectionListViews.append(2, findViewById(ListView.class, R.id.lv_apk_junk));
        sectionListViews.append(3, findViewById(ListView.class, R.id.lv_residual_junk));
        sectionListViews.append(4, findViewById(ListView.class, R.id.lv_ad_junk));
        sectionListViews.append(5, findViewById(ListView.class, R.id.lv_memory_junk));
        junkListView = findViewById(ListView.class, R.id.lv_junk_to_clean);
        junkListView.setAdapter(new JunkItemAdapter());
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < sectionListViews.size(); i++) {
            // Inflated with the list as parent for layout params but not attached, because
            // addHeaderView attaches it.
            View headerView = inflater.inflate(R.layout.layout_section_header_view, sectionListViews.valueAt(i), false);
            headerView.setTag(sectionListViews.keyAt(i));
            headerView.setOnClickListener(this);
            // The expand arrow stays hidden until refreshSection finds junk in the section.
            headerView.findViewById(R.id.iv_expand_status).setVisibility(View.INVISIBLE);
            headerView.findViewById(R.id.check_junk_section).setTag(sectionListViews.keyAt(i));
            TriCheckBox checkBox = (TriCheckBox) headerView.findViewById(R.id.check_junk_section);
            checkBox.setTag(sectionListViews.keyAt(i));
            // The section key is read back from the checkbox tag, so one listener shape serves all
            // five headers.
            checkBox.setListener(new TriCheckBox.StatusChangedListener() {
                @Override
                public void onStatusChanged(TriCheckBox checkBox, int previousStatus, int newStatus) {
                    setSectionChecked((Integer) checkBox.getTag(), newStatus == TriCheckBox.STATE_CHECKED);
                }
            });
            // setOnClickListener made the header clickable, so this must come after it.
            // refreshSection enables clicks only for a section with junk.
            headerView.setClickable(false);
            ((TextView) headerView.findViewById(R.id.tv_title)).setText(sectionTitleIds.get(sectionListViews.keyAt(i)));
            ((TextView) headerView.findViewById(R.id.tv_title)).setGravity(Gravity.LEFT);
            // Adding a header makes the ListView wrap the adapter in HeaderViewListAdapter;
            // getSectionAdapter unwraps it and depends on this.
            sectionListViews.valueAt(i).addHeaderView(headerView);
            sectionListViews.valueAt(i).setAdapter(new SectionAdapter(sectionListViews.keyAt(i)));
            int[] textViewIds = {R.id.tv_title, R.id.tv_junk_size};
            FontHelper.setFontTypeTransation(headerView, textViewIds);
        }
        findViewById(R.id.btn_action).setOnClickListener(this);
        applyFontTypes();
    }



    /* *
     * 降级方案:有之前扫描过的缓存
     **/
    private void loadCachedSections() {
        // Replays cached results. totalJunkSize is summed per section, but each posted
        // onJunkDataUpdate later overwrites it with the manager's total.
        scanPathItems.clear();
        for(int i = 0; i < sectionStates.size(); i++) {
            totalJunkSize.set(totalJunkSize.get() + sectionStates.valueAt(i).size);
            // Captured as final so the posted Runnable can read the index after the loop moves on.
            final int sectionPos = i;
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the manager's current scan version so the version check in
                    // onJunkDataUpdate accepts this synthetic update.
                    onJunkDataUpdate(JunkScanManager.getInstance(JunkCleanActivity.this).getScanVersion(), sectionStates.keyAt(sectionPos));
                }
            });
            scanPathItems.addAll(JunkScanManager.getInstance(this).getSectionJunkData(sectionStates.keyAt(i)));
            // Derives each section's mode and header checkbox state from the cached item flags,
            // unlike the live path, where mode stays at its default of 1.
            updateSectionCheckBox(sectionStates.keyAt(i));
            updateTotalSize();
        }
        // Starts the path animation that drains scanPathItems every 100 ms.
        showScanPath(true);
        // Finishes the fake scan one second later through the same completion path a live scan
        // uses.
        TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
            @Override
            public void run() {
                onScanComplete();
            }
        });
    }

    private void startScanJob() {
        // Set before starting the manager so callbacks and stopScan see a running scan.
        scanning.set(true);
        // The manager reports back through this activity's JunkScanManagerListener methods.
        JunkScanManager.getInstance(this).startScan(29, this);
        // If stopScan already ran, the manager's jobs are stopped again on the UI thread right
        // after being started.
        if (scanStopped)
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JunkScanManager.getInstance(JunkCleanActivity.this).stopAllJob();
                    Logger.d("JunkCleanActivity", "stop allJob");
                }
            });
    }

    private void stopScan() {
        // scanStopped is set unconditionally, so the action button goes inert even when no scan
        // was running.
        scanStopped = true;
        if (scanning.get()) {
            JunkScanManager.getInstance(this).stopAllJob();
            stoppedByUser.set(true);
        }
        scanning.set(false);
    }

    private void startClean() {
        // Marks that finishPage must save the remaining section data.
        cleanStarted = true;
        // Keeps the byte total selected at this moment for the pre-scan size computed in
        // finishPage.
        initialJunkSize = selectedSize;
        // Disabled for the whole clean, so it cannot be triggered twice.
        findViewById(R.id.btn_action).setEnabled(false);
        // Hides the section lists and shows the queue list, whose adapter reads itemsToClean
        // directly.
        findViewById(R.id.layout_section_container).setVisibility(View.GONE);
        findViewById(R.id.lv_junk_to_clean).setVisibility(View.VISIBLE);
        collectSelectedItems();
        ((JunkItemAdapter) junkListView.getAdapter()).notifyDataSetChanged();
        itemsToCleanCount = itemsToClean.size();
        cleanStartTime = System.currentTimeMillis();
        Analytics.logEvent("\u5783\u573e\u6e05\u7406\u6e05\u7406\u65f6\u95f4", true);
        // Starts the chain; each onJunkCleanItemEnd call continues it until the queue is empty.
        cleanNextItem();
    }

    private void collectSelectedItems() {
        itemsToClean.clear();
        for (int i = 0; i < sectionStates.size(); i++) {
            // Section 5 is always queued whole (its single node); mode 1 queues every item, mode 2
            // only checked ones, and mode 3 nothing.
            if (sectionStates.keyAt(i) == 5 || sectionStates.valueAt(i).mode == 1) {
                itemsToClean.addAll(sectionStates.valueAt(i).items);
            } else if (sectionStates.valueAt(i).mode == 2) {
                for (ItemNode<JunkListModel> item : sectionStates.valueAt(i).items) {
                    if (item.checkStatus) {
                        itemsToClean.add(item);
                    }
                }
            }
        }
    }

    private void saveSectionData() {
        // Rewrites the manager's cache with what was not cleaned. Mode 3 keeps all items, mode 2
        // keeps unchecked ones, and mode 1 keeps an empty list. Section 5 is always kept whole.
        JunkScanManager.getInstance(this).clearJunkCacheInfo();
        for (int i = 0; i < sectionStates.size(); i++) {
            List<ItemNode<JunkListModel>> items = new ArrayList<>();
            int section = sectionStates.keyAt(i);
            if (section == 5 || sectionStates.valueAt(i).mode == 3) {
                items.addAll(sectionStates.valueAt(i).items);
            } else if (sectionStates.valueAt(i).mode == 2) {
                for (ItemNode<JunkListModel> item : sectionStates.valueAt(i).items) {
                    if (!item.checkStatus) {
                        items.add(item);
                    }
                }
            }
            JunkScanManager.getInstance(this).setSectionData(section, items);
        }
    }

    /**
     * When the queue is empty, finishing is posted to the UI thread. Otherwise the head item is
     * cleaned but left in the queue until its end callback removes it.
     */
    private void cleanNextItem() {
        if (itemsToClean.size() == 0) {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasPartialJunk = hasSectionNotFullySelected();
                    // A full clean is one with no user stop and every section in mode 1; only that
                    // case writes the full-clean timestamp.
                    finishClean(!stoppedByUser.get() && !hasPartialJunk);
                }
            });
        } else {
            ItemNode<JunkListModel> itemToClean = itemsToClean.get(0);
            JunkCleanManager.getInstance(this).doJunkClean(itemToClean, JunkScanManager.getInstance(this).getScanVersion(), true, this);
            // Shows a countdown: with 120 MB selected and a 50 MB head item, 70 MB is displayed.
            selectedSize -= itemToClean.getContent().size;
            if (selectedSize < 0)
                selectedSize = 0;
            String[] sizeText = FormatUtils.formatSizeByteToArray(this, selectedSize, true);
            findViewById(TextView.class, R.id.tv_junk_total_size).setText(sizeText[0]);
            findViewById(TextView.class, R.id.tv_junk_total_size_unit).setText(sizeText[1]);
        }
        ((JunkItemAdapter) junkListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Returns true if any section is in mode 2 or 3, including a section updateSectionCheckBox set
     * to 3 because it was empty.
     */
    private boolean hasSectionNotFullySelected() {
        boolean result = false;
        for (int i = 0; i < sectionStates.size(); i++) {
            if (sectionStates.valueAt(i).mode != 1)
                result = true;
        }
        return result;
    }

    /**
     * Writes the full or the partial timestamp that onCreate reads on the next visit; neither is
     * written when isAll is false and hasPartialJunk is false.
     */
    private void finishClean(boolean isAll) {
        if (isAll)
            PrefsHelper.setLong("last_junk_clean", System.currentTimeMillis());
        else if (hasPartialJunk)
            PrefsHelper.setLong("last_half_junk_clean", System.currentTimeMillis());
        // The result page receives junkToCleanSize, the last selected total computed by
        // updateTotalSize.
        Intent intent = IntentUtil.createActivityStartIntent(this, JunkCleanResultActivity.class);
        intent.putExtra("intent_data", junkToCleanSize);
        intent.putExtra("back_to_main", shouldBackToMain());
        startActivity(intent);
        resultOpened = true;
        EventBus.getDefault().post(new FlagCount(false, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE_ID, 0)));
        // finishPage closes the page only when the clean queue is already empty, which holds on
        // both paths that call here.
        finishPage();
    }

    /**
     * Shared end point of the live scan (onScanEnd) and the cached replay.
     */
    private void onScanComplete() {
        if (scanStartTime != 0) {
            Analytics.endTimedEvent("\u5783\u573e\u6e05\u7406\u626b\u63cf\u65f6\u95f4");
            scanStartTime = 0;
        }
        scanning.set(false);
        // Clearing scanStopped makes the action button usable again, now as the start-clean
        // button.
        scanStopped = false;
        long delay = 2000 / (100 - progressStep.get());
        int firstSection = -1;
        // Uses the same index for sectionListViews and sectionStates, which is valid because both
        // hold keys 1 to 5.
        for (int i = 0; i < sectionListViews.size(); i++) {
            if (firstSection == -1 && sectionStates.valueAt(i).items.size() > 0) {
                firstSection = sectionStates.keyAt(i);
            }
            refreshSection(sectionListViews.keyAt(i));
        }
        findViewById(R.id.btn_action).setEnabled(true);
        // Adapters start collapsed, so toggling opens the first section that has items.
        if (firstSection != -1)
            toggleSectionExpanded(firstSection);
        // With nothing found and no user stop, the screen goes straight to the result page.
        if (totalJunkSize.get() == 0 && !stoppedByUser.get()) {
            finishClean(false);
        }
        // Stops the path animation and clears any leftover path items.
        showScanPath(false);
        updateTotalSize();
    }

    /**
     * Reloads one section from the manager and hides its spinner. An empty section gets a
     * non-clickable header and a hidden checkbox. A non-empty one shows both controls and resets
     * the arrow to the collapsed angle.
     */
    private void refreshSection(int type) {
        sectionListViews.get(type).findViewById(R.id.pb_scanning).setVisibility(View.INVISIBLE);
        sectionStates.get(type).items = JunkScanManager.getInstance(this).getSectionJunkData(type);
        sectionStates.get(type).size = JunkScanManager.getInstance(this).getSectionJunkSize(type);
        if (sectionStates.get(type).size <= 0) {
            sectionListViews.get(type).findViewById(R.id.layout_list_view_header).setClickable(false);
            sectionListViews.get(type).findViewById(R.id.check_junk_section).setVisibility(View.INVISIBLE);
        } else {
            sectionListViews.get(type).findViewById(R.id.layout_list_view_header).setClickable(true);
            sectionListViews.get(type).findViewById(R.id.check_junk_section).setVisibility(View.VISIBLE);
            sectionListViews.get(type).findViewById(R.id.iv_expand_status).setVisibility(View.VISIBLE);
            sectionListViews.get(type).findViewById(R.id.iv_expand_status).setRotation(0);
        }
    }

    private SectionAdapter getSectionAdapter(int type) {
        // Unwraps the HeaderViewListAdapter that ListView created when the header was added in
        // initViews.
        return (SectionAdapter) ((HeaderViewListAdapter) sectionListViews.get(type).getAdapter()).getWrappedAdapter();
    }

    private void toggleSectionExpanded(int type) {
        SectionAdapter adapter = getSectionAdapter(type);
        // Rotation 0 means collapsed and 180 means expanded; getCount returns 0 while collapsed.
        adapter.collapsed = !adapter.collapsed;
        adapter.notifyDataSetChanged();
        sectionListViews.get(type).findViewById(R.id.iv_expand_status).setRotation(adapter.collapsed ? 0 : 180);
    }

    private void setSectionMode(int type, boolean isChecked) {
        // Ignored while scanning; the item flags set by applySelectionToSection change anyway, so
        // mode and flags can disagree until refreshSectionMode runs.
        if (!scanning.get()) {
            sectionStates.get(type).mode = isChecked ? 1 : 3;
            updateTotalSize();
        }
    }

    private void setSectionChecked(int section, boolean isChecked) {
        // Item flags are updated first, then the mode, whose update recomputes the total.
        applySelectionToSection(section, isChecked);
        setSectionMode(section, isChecked);
    }

    private void refreshSectionMode(int section) {
        // Called after a single row toggles, to recompute the header's tri-state and the button
        // total.
        updateSectionCheckBox(section);
        updateTotalSize();
    }

    /**
     * Sums the bytes of the checked entries. Section 5 sums memorySize of the selected apps in its
     * first node, so it requires at least one node. For example, items of 10, 20 and 30 MB with
     * the first and third checked give 40 MB.
     */
    private long calcSectionSelectedSize(int type) {
        long size = 0;
        if (type == 5) {
            for (JunkRunningAppInfo app : sectionStates.get(type).items.get(0).getContent().memoryJunkList) {
                size = app.hasSelect ? size + app.memorySize : size;
            }
        } else {
            for (ItemNode<JunkListModel> item : sectionStates.get(type).items) {
                if (item.checkStatus)
                    size += item.getContent().size;
            }
        }
        return size;
    }

    /**
     * Mode 1 adds the whole section size, mode 2 adds only checked items, and mode 3 adds nothing.
     * For example, 100 MB in mode 1 plus 30 MB checked in a mode-2 section gives 130 MB. The
     * button is enabled only for a positive total.
     */
    private void updateTotalSize() {
        long size = 0;
        for (int i = 0; i < sectionStates.size(); i++) {
            SectionState section = sectionStates.valueAt(i);
            int type = sectionStates.keyAt(i);
            if (section.mode == 1)
                size += sectionStates.valueAt(i).size;
            else if (section.mode == 2)
                size += calcSectionSelectedSize(type);
        }
        String sizeText = FormatUtils.formatFileSize(this, size, true, "0B");
        String text = String.format(getString(R.string.junk_to_clean), sizeText);
        findViewById(Button.class, R.id.btn_action).setText(text);
        junkToCleanSize = size;
        selectedSize = size;
        findViewById(Button.class, R.id.btn_action).setEnabled(selectedSize > 0);
    }

    /**
     * Section 5 flags each app in its first node's list; other sections flag each node. A null app
     * list returns before the adapter is notified.
     */
    private void applySelectionToSection(int type, boolean isChecked) {
        List<ItemNode<JunkListModel>> items = sectionStates.get(type).items;
        if (type == 5) {
            List<JunkRunningAppInfo> apps = items.get(0).getContent().memoryJunkList;
            if (apps == null) {
                return;
            }
            for (JunkRunningAppInfo app : apps) {
                app.hasSelect = isChecked;
            }
        } else {
            for (ItemNode<JunkListModel> item : items) {
                item.setCheckStatus(isChecked);
            }
        }
        getSectionAdapter(type).notifyDataSetChanged();
    }

    /**
     * This derives the tri-state from the item flags: 1 when all are checked, 2 when some are, 3
     * when none are. An empty list gives 3, in section 5 too. For section 5 with a null app list,
     * it returns without changing the mode.
     */
    private void updateSectionCheckBox(int type) {
        int mode = 3;
        int checkedCount = 0;
        List<ItemNode<JunkListModel>> items = sectionStates.get(type).items;
        // Only a non-empty section 5 counts apps; an empty one falls through to the node loop and
        // ends as mode 3.
        if (type == 5 && !items.isEmpty()) {
            List<JunkRunningAppInfo> apps = items.get(0).getContent().memoryJunkList;
            if (apps == null) {
                return;
            }
            for (JunkRunningAppInfo app : apps) {
                checkedCount = app.hasSelect ? checkedCount + 1 : checkedCount;
            }
            if (checkedCount <= 0)
                mode = 3;
            else if (checkedCount < apps.size()) {
                mode = 2;
            } else {
                mode = 1;
            }
        } else {
            for (ItemNode<JunkListModel> item : items) {
                if (item.checkStatus)
                    checkedCount++;
            }
            if (checkedCount > 0) {
                if (checkedCount < items.size())
                    mode = 2;
                else
                    mode = 1;
            }
        }
        // The mode is stored and also passed unchanged as the header checkbox status.
        sectionStates.get(type).mode = mode;
        ((TriCheckBox) sectionListViews.get(type).findViewById(R.id.layout_list_view_header).findViewById(R.id.check_junk_section)).setCheckStatus(mode);
    }

    @Override
    public void onJunkDeletePath(int scanVersion, String filePath) {
        if (JunkScanManager.getInstance(this).getScanVersion() != scanVersion) {
            return;
        }
    }

    @Override
    public void onJunkCleanItemEnd(int scanVersion) {
        // Callbacks from an older scan version are ignored. The size check guards against an end
        // callback arriving with an empty queue.
        if (JunkScanManager.getInstance(this).getScanVersion() == scanVersion) {
            if (itemsToClean.size() > 0) {
                itemsToClean.remove(0);
            }
            Logger.d("JunkCleanActivity", "clean item finish");
            cleanNextItem();
        }
    }

    @Override
    public void onScanStart(int scanVersion) {
    }

    @Override
    public void onSucScanOnePath(int scanVersion, String filePath) {
        // The first path only records the time. After that, a step is added when more than 111 ms
        // have passed, up to 95. Going from 50 to 95 takes 45 steps, so at least about 5 seconds
        // of path reports.
        if (JunkScanManager.getInstance(this).getScanVersion() == scanVersion) {
            long now = System.currentTimeMillis();
            if (lastProgressTime.get() == 0) {
                lastProgressTime.set(now);
            } else if (now - lastProgressTime.get() > 111 && progressStep.get() < 95) {
                progressStep.getAndIncrement();
                lastProgressTime.set(now);
            }
            Logger.d("JunkCleanActivity", "scan path finish");
        }
    }

    @Override
    public void onJunkDataUpdate(int scanVersion, int type) {
        // Updates the header size, the section's items and size, the row list, and the big total,
        // all from the manager, so partial results show during the scan.
        if (JunkScanManager.getInstance(this).getScanVersion() == scanVersion) {
            ((TextView) sectionListViews.get(type).findViewById(R.id.tv_junk_size))
                    .setText(FormatUtils.formatFileSize(this, JunkScanManager.getInstance(this).getSectionJunkSize(type), true, "0B"));
            sectionStates.get(type).items = JunkScanManager.getInstance(this).getSectionJunkData(type);
            sectionStates.get(type).size = JunkScanManager.getInstance(this).getSectionJunkSize(type);
            getSectionAdapter(type).notifyDataSetChanged();
            // Overwritten with the manager's total rather than summed, so repeated updates do not
            // double count.
            totalJunkSize.set(JunkScanManager.getInstance(this).getTotalJunkSize());
            String sizeText[] = FormatUtils.formatSizeByteToArray(this, totalJunkSize.get(), true);
            findViewById(TextView.class, R.id.tv_junk_total_size).setText(sizeText[0]);
            findViewById(TextView.class, R.id.tv_junk_total_size_unit).setText(sizeText[1]);
            Logger.d("JunkCleanActivity", "section data change");
        }
    }

    @Override
    public void onScanSectionEnd(int scanVersion, int type) {
        // A finished section gets its final data and enabled header controls before the whole scan
        // ends.
        if (JunkScanManager.getInstance(this).getScanVersion() == scanVersion) {
            refreshSection(type);
            Logger.d("JunkCleanActivity", "scan section finish");
        }
    }

    @Override
    public void onScanEnd(int scanVersion) {
        // Only the current scan's end triggers completion; an older scan's end is dropped.
        if (JunkScanManager.getInstance(this).getScanVersion() == scanVersion) {
            Logger.d("JunkCleanActivity", "scan end");
            onScanComplete();
        }
    }

    @Override
    public void onScanInterrupted(int scanVersion) {
    }

    /**
     * Per-section state. size is in bytes; mode is 1 all, 2 some, or 3 none selected, defaulting
     * to 1, so live-scanned sections start fully selected. For section 5, items holds one node
     * whose memoryJunkList lists the apps.
     */
    private class SectionState {
        public long size;
        public int mode = 1;
        public List<ItemNode<JunkListModel>> items = new ArrayList<>();
    }

    /**
     * Rows come from sectionStates on every call, so replacing a section's items list and
     * notifying is enough to refresh.
     */
    private class SectionAdapter extends BaseAdapter {
        protected boolean collapsed = true;
        protected int sectionKey;

        public SectionAdapter(int key) {
            this.sectionKey = key;
        }

        @Override
        public int getCount() {
            int count = 0;
            // Section 5 shows one row per app in its first node, and 0 when the section has no
            // node; other sections show one row per node.
            if (sectionKey == 5) {
                List<ItemNode<JunkListModel>> items = sectionStates.get(sectionKey).items;
                count = collapsed ? 0 : (items.size() == 0 ? 0 : items.get(0).getContent().memoryJunkList.size());
            } else
                count = collapsed ? 0 : sectionStates.get(sectionKey).items.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return sectionKey == 5 ? sectionStates.get(sectionKey).items.get(0).getContent().memoryJunkList.get(position) : sectionStates.get(sectionKey).items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // The row checkbox listener is attached once per inflated view. It reads the position
            // from the checkbox tag set at the end of getView, so a recycled row reports its
            // current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(JunkCleanActivity.this).inflate(R.layout.layout_junk_section_item, null);
                int[] textViewIds = {R.id.tv_title};
                FontHelper.setFontTypeTransation(convertView, textViewIds);
                ((TriCheckBox) ViewCache.get(convertView, R.id.cb_junk_item_selector)).setListener(new TriCheckBox.StatusChangedListener() {
                    @Override
                    public void onStatusChanged(TriCheckBox checkBox, int previousStatus, int newStatus) {
                        int position = (Integer) checkBox.getTag();
                        if (sectionKey == 5) {
                            ((JunkRunningAppInfo) getItem(position)).hasSelect = (newStatus == TriCheckBox.STATE_CHECKED);
                        } else {
                            ((ItemNode<JunkListModel>) (getItem(position))).setCheckStatus(newStatus == TriCheckBox.STATE_CHECKED);
                        }
                        // Recomputes the header tri-state and the button total after a single row
                        // changes.
                        JunkCleanActivity.this.refreshSectionMode(sectionKey);
                    }
                });
            }
            if (sectionKey == 5) {
                JunkRunningAppInfo app = (JunkRunningAppInfo) getItem(pos);
                ((TextView) ViewCache.get(convertView, R.id.tv_title)).setText(PackageUtil.getNameByPackage(app.packageName, true));
                ((ImageView) ViewCache.get(convertView, R.id.iv_icon)).setImageDrawable(PackageUtil.getPackageIcon(app.packageName, true));
                ((TextView) ViewCache.get(convertView, R.id.tv_junk_size)).setText(FormatUtils.formatFileSize(JunkCleanActivity.this, app.memorySize, true, "0B"));
                ((TriCheckBox) ViewCache.get(convertView, R.id.cb_junk_item_selector)).setCheckStatus(app.hasSelect ? TriCheckBox.STATE_CHECKED : TriCheckBox.STATE_NONE);
            } else {
                ItemNode<JunkListModel> item = (ItemNode<JunkListModel>) getItem(pos);
                JunkListModel model = item.getContent();
                ((TextView) ViewCache.get(convertView, R.id.tv_title)).setText(model.appName);
                ((TextView) ViewCache.get(convertView, R.id.tv_junk_size)).setText(FormatUtils.formatFileSize(JunkCleanActivity.this, model.size, true, "0B"));
                // Section 4 rows use the ad icon, section 3 rows the record icon, and the others
                // the package icon.
                if (sectionKey == 4) {
                    ((ImageView) ViewCache.get(convertView, R.id.iv_icon)).setImageResource(R.drawable.ico_junk_ad);
                } else if (sectionKey == 3) {
                    ((ImageView) ViewCache.get(convertView, R.id.iv_icon)).setImageResource(R.drawable.ico_junk_record);
                } else {
                    ((ImageView) ViewCache.get(convertView, R.id.iv_icon)).setImageDrawable(PackageUtil.getPackageIcon(model.packageName, true));
                }
                ((TriCheckBox) ViewCache.get(convertView, R.id.cb_junk_item_selector)).setCheckStatus(item.checkStatus ? TriCheckBox.STATE_CHECKED : TriCheckBox.STATE_NONE);
            }
            ((TriCheckBox) ViewCache.get(convertView, R.id.cb_junk_item_selector)).setTag(pos);
            return convertView;
        }
    }

    /**
     * Shows itemsToClean directly, so each notifyDataSetChanged in cleanNextItem drops rows that
     * have already been cleaned.
     */
    private class JunkItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemsToClean.size();
        }

        @Override
        public Object getItem(int i) {
            return itemsToClean.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(JunkCleanActivity.this).inflate(R.layout.layout_junk_section_item, null);
                int[] textViewIds = {R.id.tv_title};
                FontHelper.setFontTypeTransation(convertView, textViewIds);
            }
            JunkListModel model = ((ItemNode<JunkListModel>) (getItem(pos))).getContent();
            // Nodes whose mJunkType is 10 show the ad icon and their stored appName; others look
            // up icon and name by package.
            if (model.mJunkType == 10) {
                ((ImageView) ViewCache.get(convertView, R.id.iv_icon)).setImageResource(R.drawable.ico_junk_ad);
                ((TextView) ViewCache.get(convertView, R.id.tv_title)).setText(model.appName);
            } else {
                ((ImageView) ViewCache.get(convertView, R.id.iv_icon)).setImageDrawable(PackageUtil.getPackageIcon(model.packageName));
                ((TextView) ViewCache.get(convertView, R.id.tv_title)).setText(PackageUtil.getNameByPackage(model.packageName));
            }
            ((TextView) ViewCache.get(convertView, R.id.tv_junk_size)).setText(FormatUtils.formatFileSize(JunkCleanActivity.this, model.size, true, "0B"));
            return convertView;
        }
    }

    /**
     * Enabling runs pathRefreshTask every 100 ms with no initial delay; disabling unschedules it
     * and empties the list. Scheduling errors are only printed.
     */
    public void showScanPath(boolean enable) {
        try {
            if (enable)
                TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 100, pathRefreshTask);
            else {
                TaskScheduler.removeScheduledTask(pathRefreshTask);
                scanPathItems.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the scheduler and hops to the UI thread before touching scanPathItems. It removes
     * one item per tick and unschedules itself once the list is empty, so 25 items drain in about
     * 2.5 seconds.
     */
    Runnable pathRefreshTask = new Runnable() {
        public void run() {
            TaskScheduler.runOnUiThread(new Runnable() {
                public void run() {
                    if (scanPathItems.size() == 0) {
                        TaskScheduler.removeScheduledTask(pathRefreshTask);
                    } else {
                        scanPathItems.remove(0);
                    }
                }
            });
        }
    };
}
