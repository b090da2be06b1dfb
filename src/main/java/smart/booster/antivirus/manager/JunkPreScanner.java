/*
 * Runs a background junk scan ahead of time so the app can show how much junk is waiting before
 * the user opens the cleaner. tryPreScanJunk checks the saved clean times and the stored size.
 * startPreScan asks JunkScanManager to preload with this object as listener, and onScanEnd stores
 * the found total and posts it on EventBus as a TimestampHolder. The scanning flag keeps a second
 * scan from starting while one runs.
 */
package smart.booster.antivirus.manager;

import android.content.Context;

import com.garbage.api.JunkScanManager;
import com.garbage.api.JunkScanManagerListener;

import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.activity.JunkCleanActivity;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.model.holder.TimestampHolder;
import smart.booster.antivirus.thread.TaskScheduler;

public class JunkPreScanner implements JunkScanManagerListener {

    private static JunkPreScanner instance;
    private AtomicBoolean scanning = new AtomicBoolean(false);
    private Context context;
    private long scanStartTime;
    /**
     * Holds the size from the last finished pre-scan. A value above 0 stops tryPreScanJunk from
     * scanning again until it is reset, either through setPreScanDataSize or by onScanStart.
     */
    private long preScanDataSize;

    private JunkPreScanner() {
        context = ApplicationEx.getInstance();
    }

    public static JunkPreScanner getInstance() {
        if (instance == null) {
            synchronized (JunkPreScanner.class) {
                if (instance == null) {
                    instance = new JunkPreScanner();
                }
            }
        }
        return instance;
    }

    @Override
    public void onScanStart(int sectionCount) {
        preScanDataSize = 0;
    }

    @Override
    public void onSucScanOnePath(int progress, String path) {

    }

    @Override
    public void onJunkDataUpdate(int junkSize, int totalSize) {

    }

    @Override
    public void onScanSectionEnd(int scanedSectionCount, int junkSize) {

    }

    @Override
    public void onScanEnd(int junkSize) {
        scanning.set(false);

        // The result is dropped while JunkCleanActivity is active, or when DateUtil.isToday
        // reports the last full clean as today.
        if (!JunkCleanActivity.isActive) {
            if (!DateUtil.isToday(PrefsHelper.getLong("last_junk_clean", 0))) {
                preScanDataSize = JunkScanManager.getInstance(context).getTotalJunkSize();
                EventBus.getDefault().post(new TimestampHolder(JunkScanManager.getInstance(context).getTotalJunkSize()));
                Logger.d("JunkPreScanManager", "pre scan finish: " + FormatUtils.formatFileSize(context, JunkScanManager.getInstance(context).getTotalJunkSize(), true));
            }
        }
    }

    @Override
    public void onScanInterrupted(int sectionIndex) {
        scanning.set(false);

        Logger.d("JunkPreScanManager", "pre scan interrupted");
    }

    public long getLastPreScanJunkSize() {
        return preScanDataSize;
    }

    public void setPreScanDataSize(long preScanDataSize) {
        this.preScanDataSize = preScanDataSize;
    }

    public void tryPreScanJunk() {
        // Scans only when neither saved clean time is today, at least 5 * 60 * 60 * 1000 =
        // 18,000,000 ms (5 hours) have passed since the last full clean, and no pre-scan size is
        // stored. With no clean ever saved, both times read 0, so the time test passes.
        long lastJunkCleanTime = PrefsHelper.getLong("last_half_junk_clean", 0);

        if (!DateUtil.isToday(lastJunkCleanTime) && !DateUtil.isToday(PrefsHelper.getLong("last_junk_clean", 0))) {
            if (System.currentTimeMillis() - PrefsHelper.getLong("last_junk_clean", 0) >= 5 * 60 * 60 * 1000) {
                if (preScanDataSize <= 0) {
                    startPreScan();
                }
            }
        }
    }

    private void startPreScan() {
        // Also skips when JunkScanManager already holds junk data. The flag is set before posting
        // so a second call can't start another scan. The UI-thread task then replaces the flag
        // with the result of startPreload, so a refused start clears it. The log line may run
        // before that task and print the early value.
        if (!scanning.get() && JunkScanManager.getInstance(context).getTotalJunkSize() <= 0) {
            scanning.set(true);
            scanStartTime = System.currentTimeMillis();
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanning.set(JunkScanManager.getInstance(context).startPreload(29, JunkPreScanner.this));
                }
            });
            Logger.d("JunkPreScanManager", "start pre scan: " + scanning.get());
        }
    }
}
