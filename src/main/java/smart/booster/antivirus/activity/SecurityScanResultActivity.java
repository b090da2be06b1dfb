/*
 * Shows the outcome of a security scan as two collapsible, checkable lists, one for entries with
 * subType 0 and one for other subTypes, and lets the user uninstall the checked apps one after
 * another. onCreate fills both lists from intent extras before the views and adapters are built,
 * so the adapters wrap lists that already hold their entries. The ignored flag on each
 * SecurityProblemInfo is the shared selection state: row checkboxes, header tri-state boxes, the
 * fix button label and the fix queue all read or write it. A fix walks fixQueue with fixIndex and
 * advances on each onResume, while EventBus removal events shrink the lists until problemCount
 * reaches zero and the result ad screen opens.
 */
package smart.booster.antivirus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import smart.booster.antivirus.R;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.model.dao.SecurityProblemDao;
import smart.booster.antivirus.model.holder.ValueHolder;
import smart.booster.antivirus.model.pojo.CheckResult;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;
import smart.booster.antivirus.view.TriCheckBox;
import smart.booster.antivirus.view.ViewCache;

public class SecurityScanResultActivity extends BaseActivity implements View.OnClickListener, TriCheckBox.StatusChangedListener {
    private LinearLayout virusHeader;
    private LinearLayout malwareHeader;
    private ListView virusListView;
    private ListView malwareListView;
    private TextView oneTapFixView;
    private ProblemAdapter virusAdapter;
    private ProblemAdapter malwareAdapter;
    private List<SecurityProblemInfo> virusProblems = new ArrayList<>();
    private List<SecurityProblemInfo> malwareProblems = new ArrayList<>();
    /**
     * Count of entries loaded from both extras, added one per entry; it drops by one for each
     * entry removed by an event, and zero or below opens the result ad screen.
     */
    private int problemCount;
    /**
     * Both sections start expanded; each header click toggles one of these flags.
     */
    private boolean virusExpanded = true;
    private boolean malwareExpanded = true;
    /**
     * Snapshot of the selected entries taken when a fix starts, so checkbox changes made later do
     * not alter the run in progress.
     */
    private List<SecurityProblemInfo> fixQueue = new ArrayList<>();
    /**
     * Position in fixQueue of the uninstall in progress, or -1 when no fix is running; onResume
     * uses this value to decide whether to continue.
     */
    private int fixIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_scan_result);
        // Data is loaded first because initViews reads virusProblems to set the malware header
        // state and hands both lists to the adapters.
        loadScanData();
        initViews();
        bindListeners();
        refreshUi();
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events
        // between these two points.
        EventBus.getDefault().register(this);
        HotDotHelper.resetHotDotInfo(16);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the uninstall screen lands here, and a running fix moves on to the next
        // queued app. Example: with two queued apps, fixIndex becomes 0 when the fix starts, 1 on
        // the first resume and 2 on the second, which ends the run.
        if (fixIndex != -1) {
            uninstallNext();
        }
    }

    @Override
    protected void logActivity() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back saves every remaining entry through finishScan and may start the back destination
        // instead of only closing.
        finishScan(false);
    }

    private void initViews() {
        this.virusHeader = findViewById(LinearLayout.class, R.id.layout_virus_header);
        this.malwareHeader = findViewById(LinearLayout.class, R.id.layout_malware_header);
        this.virusListView = findViewById(ListView.class, R.id.lv_virus);
        this.malwareListView = findViewById(ListView.class, R.id.lv_malware);
        this.oneTapFixView = findViewById(TextView.class, R.id.tv_one_tap_fix);
        ((TextView) this.malwareHeader.findViewById(R.id.tv_title)).setText(R.string.malware);
        ((TriCheckBox) this.malwareHeader.findViewById(R.id.cb_selector)).setCheckStatus(this.virusProblems.size() > 0 ? TriCheckBox.STATE_NONE : TriCheckBox.STATE_CHECKED);
        // Each adapter stores the activity's own list object, so entries added or removed here
        // show up after notifyDataSetChanged.
        this.virusAdapter = new ProblemAdapter(this.virusProblems);
        this.malwareAdapter = new ProblemAdapter(this.malwareProblems);
        this.virusListView.setAdapter(this.virusAdapter);
        this.malwareListView.setAdapter(this.malwareAdapter);
        findViewById(R.id.layout_back_root).setBackgroundColor(ResourceUtil.getColor(R.color.color_FFE54646));
        setPageTitle(R.string.result_page_security);
        FontHelper.setFontType((TextView) this.virusHeader.findViewById(R.id.tv_title));
        FontHelper.setFontType((TextView) this.malwareHeader.findViewById(R.id.tv_title));
    }

    private void bindListeners() {
        this.virusHeader.setOnClickListener(this);
        this.malwareHeader.setOnClickListener(this);
        this.oneTapFixView.setOnClickListener(this);
        ((TriCheckBox) this.virusHeader.findViewById(R.id.cb_selector)).setListener(this);
        ((TriCheckBox) this.malwareHeader.findViewById(R.id.cb_selector)).setListener(this);
    }

    private void loadScanData() {
        loadScanResult();
        loadUnhandledProblems();
        checkMalwareIfNoVirus();
    }

    private void loadScanResult() {
        // Only virus and spite-app results contribute entries; the network, root and encryption
        // checks listed below are passed over.
        ArrayList<CheckResult> checkResults = (ArrayList) getIntent().getSerializableExtra("scan_result");
        if (checkResults != null) {
            for (CheckResult result : checkResults) {
                switch (result.checkType) {
                    case ACTION_ARP_SAFE:
                    case ACTION_DNS_SAFE:
                    case ACTION_ROOT_SAFE:
                    case ACTION_SSL_SAFE:
                    case ACTION_WIFI_ENCRYPT:
                        continue;
                    case ACTION_VIRUS:
                    case ACTION_SPITE_APP:
                        if (result.resultData != null) {
                            for (SecurityProblemInfo problemInfo : (List<SecurityProblemInfo>) result.resultData) {
                                // subType 5 goes to the malware list unselected; every other
                                // subType goes to the virus list preselected.
                                if (5 == problemInfo.subType) {
                                    malwareProblems.add(problemInfo);
                                    problemInfo.ignored = false;
                                } else {
                                    this.virusProblems.add(problemInfo);
                                    problemInfo.ignored = true;
                                }
                                // Counted per entry rather than per CheckResult, so a result
                                // carrying three entries adds three.
                                this.problemCount++;
                            }
                        }
                        continue;
                    default:
                        // An unknown check type is logged and skipped, and the loop carries on
                        // with the next result.
                        Logger.error(new Exception("unhandled Action Result" + result.checkType));
                        continue;
                }
            }
        }
    }

    private void loadUnhandledProblems() {
        // Here subType 0 marks a virus entry, which is preselected; every other entry joins the
        // malware list with the flag it arrived with.
        List<SecurityProblemInfo> problemsFromDb = (List) getIntent().getSerializableExtra("unHandle_problem");
        if (problemsFromDb != null) {
            for (SecurityProblemInfo problem : problemsFromDb) {
                if (problem.subType == 0) {
                    problem.ignored = true;
                    this.virusProblems.add(problem);
                } else {
                    this.malwareProblems.add(problem);
                }
            }
            // The whole list is counted at once, the same one-per-entry total that loadScanResult
            // adds up entry by entry.
            this.problemCount += problemsFromDb.size();
        }
    }

    private void checkMalwareIfNoVirus() {
        // With no virus entries, every malware entry is preselected so the fix button has
        // something to act on.
        if (this.virusProblems.size() == 0) {
            for (SecurityProblemInfo info : this.malwareProblems) {
                info.ignored = true;
            }
        }
    }

    // Problems whose flag is set are the ones the one-tap fix will handle.
    private List<SecurityProblemInfo> getSelectedProblems() {
        // Virus entries are gathered before malware entries, so the fix queue uninstalls them in
        // that order.
        List<SecurityProblemInfo> selected = new ArrayList();
        List<SecurityProblemInfo> problems = new ArrayList();
        problems.addAll(this.virusProblems);
        problems.addAll(this.malwareProblems);
        for (SecurityProblemInfo problem : problems) {
            if (problem.ignored) {
                selected.add(problem);
            }
        }
        return selected;
    }

    private void startFixing() {
        // The button is disabled while the queue is walked; uninstallNext re-enables it at the end
        // if any entry is still selected.
        this.fixQueue = getSelectedProblems();
        this.oneTapFixView.setEnabled(false);
        uninstallNext();
    }

    // Uninstalls the queued apps one at a time; onResume continues with the next one.
    private void uninstallNext() {
        // Advance first, so a run starting from -1 handles index 0 on its first call.
        this.fixIndex++;
        // Past the last index the run is over; resetting fixIndex to -1 stops onResume from
        // continuing.
        if (this.fixIndex > this.fixQueue.size() - 1) {
            this.fixIndex = -1;
            this.fixQueue.clear();
            // problemCount only falls through onEventMainThread removals, so this branch opens the
            // result ad once every entry has been removed.
            if (this.problemCount == 0) {
                openResultAd();
            } else if (getSelectedProblems().size() > 0) {
                this.oneTapFixView.setEnabled(true);
            }
        } else {
            SecurityProblemInfo problemInfo = this.fixQueue.get(this.fixIndex);
            // Only subTypes 0 and 5 launch the uninstall screen; the following step then waits for
            // onResume.
            switch (problemInfo.subType) {
                case 0:
                case 5:
                    PackageUtil.showUninstallActivity(problemInfo.packageName);
                    return;
            }
        }
    }

    private void refreshUi() {
        int selectNum = 0;
        // The description shows problemCount formatted into the danger description string.
        findViewById(TextView.class, R.id.tv_problem_desc).setText(String.format(ResourceUtil.getString(R.string.scan_result_danger_desc_content), this.problemCount));
        // A section with no entries hides both its header and its list.
        this.malwareListView.setVisibility(this.malwareProblems.size() > 0 ? View.VISIBLE : View.GONE);
        this.virusListView.setVisibility(this.virusProblems.size() > 0 ? View.VISIBLE : View.GONE);
        this.malwareHeader.setVisibility(this.malwareProblems.size() > 0 ? View.VISIBLE : View.GONE);
        this.virusHeader.setVisibility(this.virusProblems.size() > 0 ? View.VISIBLE : View.GONE);
        // A collapsed section hides its list even when it has entries, overriding the visibility
        // set above; the arrow is turned -180 degrees when expanded and back to 0 when collapsed.
        if (this.virusExpanded) {
            this.virusAdapter.notifyDataSetChanged();
            this.virusHeader.findViewById(R.id.iv_expand_status).setRotation(-180.0f);
        } else {
            this.virusListView.setVisibility(View.GONE);
            this.virusHeader.findViewById(R.id.iv_expand_status).setRotation(0.0f);
        }
        if (this.malwareExpanded) {
            this.malwareAdapter.notifyDataSetChanged();
            this.malwareHeader.findViewById(R.id.iv_expand_status).setRotation(-180.0f);
        } else {
            this.malwareListView.setVisibility(View.GONE);
            this.malwareHeader.findViewById(R.id.iv_expand_status).setRotation(0.0f);
        }
        // The count is taken from the flags after both sections are redrawn, so it covers both
        // lists, collapsed or not.
        selectNum = getSelectedProblems().size();
        this.oneTapFixView.setEnabled(selectNum > 0);
        // Example: with three entries selected the label is the one-tap text followed by " (3)";
        // with none it is the plain text and the button is disabled.
        this.oneTapFixView.setText(ResourceUtil.getString(R.string.one_tap_solve) + (selectNum > 0 ? " (" + selectNum + ")" : ""));
    }

    private void openResultAd() {
        Intent intent = IntentUtil.createActivityStartIntent(this, SecurityResultAdActivity.class);
        // shouldBackToMain() is passed on because finishScan(true) below skips its own navigation.
        intent.putExtra("back_to_main", shouldBackToMain());
        startActivity(intent);
        finishScan(true);
    }

    private void onItemChecked(SecurityProblemInfo problem) {
        // subType 0 picks the virus header; any other subType updates the malware header.
        boolean isVirus = problem.subType == 0;
        ViewGroup headerView = isVirus ? this.virusHeader : this.malwareHeader;
        ((TriCheckBox) headerView.findViewById(R.id.cb_selector)).setCheckStatus(countChecked(isVirus));
        refreshUi();
    }

    // Check status: none, all or part of the section checked.
    private int countChecked(boolean virus) {
        // An empty list gives STATE_NONE, because the zero check comes before the all-checked check.
        int selectNum = 0;
        // Example: three entries with two selected gives STATE_HALF_CHECKED, all three gives
        // STATE_CHECKED.
        List<SecurityProblemInfo> source = virus ? this.virusProblems : this.malwareProblems;
        for (SecurityProblemInfo problem : source) {
            if (problem.ignored) {
                selectNum++;
            }
        }
        if (selectNum == 0) {
            return TriCheckBox.STATE_NONE;
        }
        if (selectNum == source.size()) {
            return TriCheckBox.STATE_CHECKED;
        }
        return TriCheckBox.STATE_HALF_CHECKED;
    }

    private void finishScan(boolean fromResultAd) {
        for (SecurityProblemInfo problemInfo : this.virusProblems) {
            // Every entry still listed, selected or not, is handed to
            // SecurityProblemDao.addProblemInfo with true.
            SecurityProblemDao.addProblemInfo(problemInfo, true);
        }
        for (SecurityProblemInfo problemInfo : this.malwareProblems) {
            SecurityProblemDao.addProblemInfo(problemInfo, true);
        }
        // Equivalent to: not coming from the ad screen, MainActivity not in the foreground, and
        // shouldBackToMain() true; only then is the back destination intent started.
        if (!(fromResultAd || MainActivity.isInForeground || !shouldBackToMain())) {
            startActivity(HotDotHelper.getBackDestIntent(this));
        }
        finish();
    }

    /**
     * EventBus calls this on the main thread for each posted ValueHolder.
     */
    public void onEventMainThread(ValueHolder holder) {
        boolean foundRecord = false;
        SecurityProblemInfo removedProblem = null;
        // holder.value is matched against package names. At most one entry is removed from each
        // list, and problemCount drops by one for each entry removed.
        Iterator<SecurityProblemInfo> iterator = this.virusProblems.iterator();
        while (iterator.hasNext()) {
            SecurityProblemInfo item = iterator.next();
            if (holder.value.equals(item.packageName)) {
                this.virusProblems.remove(item);
                this.problemCount--;
                removedProblem = item;
                foundRecord = true;
                break;
            }
        }
        // The malware list is searched even after a virus match, so a package found in both lists
        // lowers problemCount by two.
        iterator = this.malwareProblems.iterator();
        while (iterator.hasNext()) {
            SecurityProblemInfo item = iterator.next();
            if (holder.value.equals(item.packageName)) {
                this.malwareProblems.remove(item);
                this.problemCount--;
                removedProblem = item;
                foundRecord = true;
                break;
            }
        }
        // Only the last removed entry is passed to removeProblemInfo; when both lists matched,
        // that is the malware entry.
        if (foundRecord) {
            refreshUi();
            SecurityProblemDao.removeProblemInfo(removedProblem, false);
            // Zero or below means nothing is left to fix, so the ad screen opens and this activity
            // finishes.
            if (this.problemCount <= 0) {
                openResultAd();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_malware_header:
                // Toggling expansion needs a full refreshUi, which sets list visibility and the
                // arrow rotation together.
                this.malwareExpanded = !this.malwareExpanded;
                refreshUi();
                return;
            case R.id.tv_one_tap_fix:
                // Starts a fix over the entries selected at this moment.
                startFixing();
                return;
            case R.id.layout_virus_header:
                this.virusExpanded = !this.virusExpanded;
                refreshUi();
                return;
            default:
        }
    }

    @Override
    public void onStatusChanged(TriCheckBox view, int oldStatus, int newStatus) {
        boolean select = true;
        // Only STATE_NONE clears the whole section; any other new status selects every entry in it.
        if (TriCheckBox.STATE_NONE == newStatus) {
            select = false;
        }
        // The sender is identified by comparing it with the virus header's cb_selector; any other
        // checkbox is treated as the malware header.
        if (this.virusHeader.findViewById(R.id.cb_selector) == view) {
            for (SecurityProblemInfo item : this.virusProblems) {
                item.ignored = select;
            }
        } else {
            for (SecurityProblemInfo problem : this.malwareProblems) {
                problem.ignored = select;
            }
            // Only the malware adapter is notified here; refreshUi below notifies each adapter
            // whose section is expanded.
            this.malwareAdapter.notifyDataSetChanged();
        }
        refreshUi();
    }

    /**
     * Renders one list of entries; the row layout and the fields shown depend on each entry's
     * subType.
     */
    private class ProblemAdapter extends BaseAdapter {
        private List<SecurityProblemInfo> problems;

        public ProblemAdapter(List<SecurityProblemInfo> problems) {
            this.problems = problems;
        }

        @Override
        public int getCount() {
            return this.problems.size();
        }

        @Override
        public Object getItem(int position) {
            return this.problems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes when an earlier entry is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered, while binding runs every
            // time so a recycled row shows the current entry.
            if (convertView == null) {
                convertView = createItemView(position);
            }
            bindItemView(convertView, position);
            return convertView;
        }

        private View createItemView(int position) {
            // The layout is chosen by the subType of the entry at the position being created;
            // subTypes other than 0 and 5 yield no view.
            switch (((SecurityProblemInfo) getItem(position)).subType) {
                case 0:
                    View result = LayoutInflater.from(SecurityScanResultActivity.this).inflate(R.layout.layout_security_virus_item, null);
                    result.findViewById(R.id.cb_selector).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position comes from the tag set in bindItemView and is read at
                            // click time, so a recycled row acts on the entry it currently shows.
                            SecurityProblemInfo problem = (SecurityProblemInfo) ProblemAdapter.this.getItem(((Integer) v.getTag()).intValue());
                            // Virus rows copy the checkbox's new checked state into the flag.
                            problem.ignored = ((CheckBox) v).isChecked();
                            SecurityScanResultActivity.this.onItemChecked(problem);
                        }
                    });
                    FontHelper.setFontType((TextView) result.findViewById(R.id.tv_app_name));
                    return result;
                case 5:
                    result = LayoutInflater.from(SecurityScanResultActivity.this).inflate(R.layout.layout_security_malware_item, null);
                    result.findViewById(R.id.cb_selector).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SecurityProblemInfo problem = (SecurityProblemInfo) ProblemAdapter.this.getItem(((Integer) v.getTag()).intValue());
                            // Malware rows flip the flag instead of reading the checkbox state.
                            problem.ignored = !problem.ignored;
                            SecurityScanResultActivity.this.onItemChecked(problem);
                        }
                    });
                    FontHelper.setFontType((TextView) result.findViewById(R.id.tv_app_name));
                    return result;
                default:
                    return null;
            }
        }

        private void bindItemView(View convertView, int position) {
            // Views are looked up through ViewCache on each bind, filling icon, name and checkbox
            // for both subTypes and the virus name only for subType 0.
            SecurityProblemInfo problem = (SecurityProblemInfo) getItem(position);
            switch (problem.subType) {
                case 0:
                    ((ImageView) ViewCache.get(convertView, R.id.iv_app_icon)).setImageDrawable(PackageUtil.getPackageIcon(problem.packageName));
                    ((TextView) ViewCache.get(convertView, R.id.tv_app_name)).setText(PackageUtil.getNameByPackage(problem.packageName));
                    ((TextView) ViewCache.get(convertView, R.id.tv_virus_name)).setText(problem.virusName);
                    ((CheckBox) ViewCache.get(convertView, R.id.cb_selector)).setChecked(problem.ignored);
                    break;
                case 5:
                    ((ImageView) ViewCache.get(convertView, R.id.iv_app_icon)).setImageDrawable(PackageUtil.getPackageIcon(problem.packageName));
                    ((TextView) ViewCache.get(convertView, R.id.tv_app_name)).setText(PackageUtil.getNameByPackage(problem.packageName));
                    ((CheckBox) ViewCache.get(convertView, R.id.cb_selector)).setChecked(problem.ignored);
                    break;
                default:
                    // An unexpected subType is logged, and the row keeps whatever it showed
                    // before.
                    Logger.error(new Exception("UnHandle Security Problem type when updateView"));
                    break;
            }
            // The tag is set after the switch, so every bound row carries its current position for
            // the click listeners.
            ViewCache.get(convertView, R.id.cb_selector).setTag(Integer.valueOf(position));
        }
    }
}
