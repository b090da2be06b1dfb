package smart.booster.antivirus.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import smart.booster.antivirus.app.ApplicationEx;

public class MemoryUtils {

    /**
     * Bytes of memory (total PSS) that the process uses; 0 when it is not known.
     */
    public static long getMemorySizebyPid(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.os.Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        return infos != null && infos.length > 0 ? infos[0].getTotalPss() * 1024L : 0;
    }

    /**
     * Shows the home screen.
     */
    public static void goHomeLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationEx.getInstance().startActivity(intent);
    }
}
