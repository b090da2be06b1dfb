/*
 * Holds static state shared with AppInfoLoadTask and UploadResponseCallback in this package. It
 * keeps the installed packages and their scan info, the populator that builds that info, the app
 * names recorded after a successful upload and the last upload day. A lazily created singleton
 * registers with EventBus when constructed, so onEventMainThread receives ItemGroup events on the
 * main thread.
 */
package smart.booster.antivirus.manager;

import android.content.pm.PackageInfo;

import com.scan.engine.model.PkgScanInfo;
import com.scan.engine.populator.PkgInfoPopulator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.holder.ItemGroup;

public class UploadScanResultManager {
    /**
     * Also serves as the lock AppInfoLoadTask holds while filling this list and scannedPackages.
     */
    static List<PackageInfo> installedPackages = new ArrayList<PackageInfo>();
    static List<PkgScanInfo> scannedPackages = new ArrayList<PkgScanInfo>();
    /**
     * Must be set before AppInfoLoadTask runs. If it is null, each populate call throws, and that
     * task catches the exception and skips the package.
     */
    static PkgInfoPopulator pkgInfoPopulator;

    static List<String> loadedAppNames = new ArrayList<String>();
    /**
     * Holds the text "null" until an upload succeeds. UploadResponseCallback then replaces it with
     * today's date string.
     */
    static String lastUploadDay = "null";  //上次上传日期

    private static UploadScanResultManager instance;
    private static boolean uploadInProgress = false;
    private static ArrayList<JSONObject> pendingJsonResults = new ArrayList<JSONObject>();
    private static int uploadRetryCount;
    private static List<String> pendingScanItems = new ArrayList<String>();

    public static UploadScanResultManager getInstance() {
        Logger.i("UploadScanResultManager", "getInstance.");
        if (instance == null) {
            synchronized (UploadScanResultManager.class) {
                if (instance == null) {
                    instance = new UploadScanResultManager();
                }
            }
        }
        return instance;
    }

    private UploadScanResultManager() {
        Logger.i("UploadScanResultManager", "UploadScanResultManager constructed.");
        // Because registration happens here, getInstance must be called once before ItemGroup
        // events are delivered.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(ItemGroup itemGroup) {
    }

    private static void resetUploadState() {
    }

    public static void initAndUpLoad() {
    }

    private static void prepareUpload() {
    }

    static void onAppInfoLoaded() {
    }

    static boolean checkUploadResponse(String resultJson) {
        return true;
    }
}
