/*
 * Runs a sequence of scan actions chosen by a numeric scan type and tracks overall progress as a
 * percentage. init() builds the action list and a matching list of percentage shares, and start()
 * passes checkValid() only if actions exist. run() starts just the first action; each later one
 * starts only when runNextAction() is called again, and getPercentage() and isLastAction() read
 * how far that has got. cancel() detaches the listener from the session and every action.
 */
package smart.booster.antivirus.scan;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.monitor.NetworkUtils;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.monitor.ToastUtil;

public class ScanSession extends BaseTask {

    private ScanAction.ScanListener listener;
    private List<ScanAction> actions =  new ArrayList<>(); ;
    private int scanType;
    private int actionIndex = 0;
    private List<Integer> percentages = new ArrayList<>();
    private String singleAppPackage;

    public ScanSession(ScanAction.ScanListener listener, int scanType) {
        this.listener = listener;
        this.scanType = scanType;
    }

    /**
     * Must be called before init() for type 16, since the SingleAppScanAction is built from this
     * name there.
     */
    public void setSingleAppInfo(String packageName) {
        this.singleAppPackage = packageName;
    }

    public void init() {
        addActionsForType(scanType);
    }

    @Override
    protected boolean checkValid() {
        // 16 为单个应用扫描，需要先设置包名
        if (16 == scanType) {
            if (StringUtils.isEmpty(singleAppPackage) || actions.size() <= 0) {
                return false;
            }
        } else {
            if (actions.size() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Types 1, 4, 8, 16 and 32 pick fixed sets; any other value adds the network checks plus a
     * virus scan with 36. Network checks depend on connectivity when init() runs, so an offline
     * type-1 session has no actions and fails checkValid().
     */
    private void addActionsForType(int scanType) {
        switch (scanType) {
            case 1:

                if (NetworkUtils.isConnected(ApplicationEx.getInstance())) {
                    actions.add(new SecurityCheckAction(ScanAction.ActionType.ACTION_DNS_SAFE, listener));
                    actions.add(new SecurityCheckAction(ScanAction.ActionType.ACTION_SSL_SAFE, listener));
                    actions.add(new SecurityCheckAction(ScanAction.ActionType.ACTION_ARP_SAFE, listener));
                }
                if (NetworkUtils.isConnectedWifi(ApplicationEx.getInstance())) {
                    actions.add(new SecurityCheckAction(ScanAction.ActionType.ACTION_WIFI_ENCRYPT, listener));
                }
                break;

            case 4:
                actions.add(new VirusScanAction(listener, 4));
                break;

            case 8:
                actions.add(new SpywareAppScanAction(listener, false));
                break;

            case 16:
                actions.add(new SingleAppScanAction(listener, singleAppPackage));
                break;

            case 32:
                actions.add(new VirusScanAction(listener, 32));
                break;

            default:
                if (NetworkUtils.isConnected(ApplicationEx.getInstance())) {
                    actions.add(new SecurityCheckAction(ScanAction.ActionType.ACTION_DNS_SAFE, listener));
                    actions.add(new SecurityCheckAction(ScanAction.ActionType.ACTION_SSL_SAFE, listener));
                    actions.add(new SecurityCheckAction(ScanAction.ActionType.ACTION_ARP_SAFE, listener));
                }
                if (NetworkUtils.isConnectedWifi(ApplicationEx.getInstance())) {
                    actions.add(new SecurityCheckAction(ScanAction.ActionType.ACTION_WIFI_ENCRYPT, listener));
                }
                actions.add(new VirusScanAction(listener, 36));
                break;
        }

        if (1 != scanType && !NetworkUtils.isConnected(ApplicationEx.getInstance())) {
            ToastUtil.showToast(R.string.local_scan_tips, Toast.LENGTH_LONG);
        }

        randomActionPercentage();
    }

    public void cancel() {
        for (ScanAction action : actions) {
            action.setCallback(null);
        }
        listener = null;
    }

    @Override
    public void run() {
        actionIndex = 0;
        runNextAction();
    }

    public void randomActionPercentage() {

        // Splits 100 among the actions: the first drawn share (30 to 39) goes last, the rest is
        // split evenly and the rounding leftover lands second to last. With 5 actions and 34: 66 /
        // 4 = 16, giving [16, 16, 16, 18, 34], which sums to 100.
        if (actions.size() >= 2) {
            int firstPercent = (int) Math.floor(30 + 10 * Math.random());

            int otherNumber = (100 - firstPercent) / (actions.size() - 1);
            for (int i = 0; i < actions.size() - 2; ++i) {
                percentages.add(otherNumber);
            }
            int lastAdd = 100 - firstPercent - otherNumber * (actions.size() - 2);
            percentages.add(lastAdd);
            percentages.add(firstPercent);
        } else {
            percentages.add(100);
        }

    }

    public void runNextAction() {

        // Does nothing once every action has been started; start() hands the action to
        // TaskScheduler, so this returns without waiting for it.
        if (actionIndex <= actions.size() - 1) {
            actions.get(actionIndex).start();
            actionIndex++;
            Logger.d("mIndex", "" + actionIndex);
        }

    }


    public int getPercentage() {

        int sum = 0;

        // Sums the shares of actions started so far; with the list above, two starts give 32.
        for (int i = 0; i < actionIndex; ++i) {
            sum += percentages.get(i);
        }

        return sum;
    }

    public boolean isLastAction() {

        // True once the final action has been started, not when it has finished.
        return actionIndex == actions.size();

    }


}
