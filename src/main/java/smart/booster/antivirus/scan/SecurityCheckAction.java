/*
 * Runs one network safety check chosen by ActionType and reports its progress through ScanAction's
 * responseStart, responseUpdated and responseFinish. The constructor picks the three texts and,
 * for SSL, a longer timeout. run calls the matching WifiHelper check and stores the verdict in
 * safe. getResponseResult turns the current state into the start text, or into the safe or danger
 * text.
 */
package smart.booster.antivirus.scan;

import smart.booster.antivirus.R;
import smart.booster.antivirus.model.dao.WifiInfoDao;
import smart.booster.antivirus.model.pojo.CheckResult;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.WifiHelper;
import smart.booster.antivirus.util.Logger;

/**
 * One network check per instance (DNS, SSL, ARP or Wi-Fi encryption), run through WifiHelper.
 */
public class SecurityCheckAction extends ScanAction {

    /**
     * Starts true, so a check that throws before setting it, or an action outside the four cases
     * in run, is reported as safe.
     */
    private boolean safe = true;
    /**
     * Start, safe and danger texts of this check.
     */
    private int[] texts;

    public SecurityCheckAction(ActionType type, ScanListener listener) {
        super(listener);
        // Truncated to whole seconds, giving 2000 or 3000 ms.
        minDuration = (long) (2 + 2 * Math.random()) * 1000;
        action = type;
        // Any type other than DNS, SSL or ARP gets the Wi-Fi encryption texts.
        switch (type) {
            case ACTION_DNS_SAFE:
                texts = new int[]{R.string.check_dns_start, R.string.check_dns_safe, R.string.check_dns_danger};
                break;
            case ACTION_SSL_SAFE:
                // Three sites, each up to 2 s to connect and 3 s to read.
                timeout = 30 * 1000;
                texts = new int[]{R.string.check_ssl_start, R.string.check_ssl_safe, R.string.check_ssl_danger};
                break;
            case ACTION_ARP_SAFE:
                texts = new int[]{R.string.check_arp_start, R.string.check_arp_safe, R.string.check_arp_danger};
                break;
            default:
                texts = new int[]{R.string.check_wifi_encrypt_start, R.string.check_wifi_encrypt_safe,
                        R.string.check_wifi_encrypt_danger};
                break;
        }
    }

    @Override
    protected CheckResult getResponseResult() {
        CheckResult result = new CheckResult();
        // States 1 and 2 show the start text and states 3 and 4 show the verdict; any other state
        // leaves resultName unset and ok at its default.
        switch (state) {
            case 1:
            case 2:
                result.resultName = ResourceUtil.getString(texts[0]);
                break;
            case 3:
            case 4:
                result.ok = safe;
                // The safe text is at index 1 and the danger text at index 2, in the order the
                // constructor sets them.
                result.resultName = ResourceUtil.getString(safe ? texts[1] : texts[2]);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void run() {
        try {
            // Start and an update are reported before the WifiHelper call, which may be slow.
            responseStart();
            responseUpdated();

            WifiHelper helper = new WifiHelper(context);
            switch (action) {
                case ACTION_DNS_SAFE:
                    safe = helper.checkDns();
                    break;
                case ACTION_SSL_SAFE:
                    // checkHttpsHook and checkArp return true when they find a problem, so their
                    // results are negated; checkDns returns true when DNS passes, so its result is
                    // used as it is.
                    safe = !helper.checkHttpsHook();
                    break;
                case ACTION_ARP_SAFE:
                    safe = !helper.checkArp();
                    break;
                case ACTION_WIFI_ENCRYPT:
                    // Open (0) and WEP (1) are unsafe; -1 (not found) is left as safe.
                    int encryption = helper.getEncryptionType();
                    safe = encryption != 0 && encryption != 1;
                    // Only the encryption check records the network as checked, and it records it
                    // whatever the verdict.
                    WifiInfoDao.addCheckedWifiInfo(helper.getBSSID(), WifiHelper.convertValidString(helper.getSSID()));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the finally block still reports the
            // finish.
            Logger.error(e);
        } finally {
            // Does nothing once the timeout has reported an error.
            responseFinish();
        }
    }
}
