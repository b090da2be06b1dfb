/*
 * Builds the Google Play details web address for a package name, or returns null for a null name.
 */
package smart.booster.antivirus.monitor;

import android.net.Uri;

/**
 * 跳转到Google Play应用市场相关页面的功能类.
 */
public class GooglePlayLinks {
    public static Uri getGooglePlay(String packageName){
        if(packageName == null){
            return null;
        }

        return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }

}
