/*
 * Asks the home-screen launcher to add a shortcut by broadcasting an INSTALL_SHORTCUT intent. The
 * intent carries the shortcut's name, a bitmap icon and an ACTION_MAIN intent aimed at a class in
 * this app's package.
 */
package smart.booster.antivirus.monitor;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.PrefsHelper;

public class ShortcutUtils
{

    /**
     * pvClassName is a class name inside this app's package, started with ACTION_MAIN.
     */
    public static void createShortcut(String pvShortcutName, String pvClassName, int resKey, String parentType)
    {

        // The flag is stored before the broadcast is sent, whether or not a launcher acts on it.
        PrefsHelper.setBoolean("shortcut_create", true);
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, pvShortcutName);
        shortcutIntent.putExtra("duplicate", false); // Just create once
        ComponentName comp = new ComponentName(ApplicationEx.getInstance().getPackageName(), pvClassName);
        Intent launchIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
        // The parent_type extra is added to the launch intent only when parentType is not empty.
        if(!StringUtils.isEmpty(parentType))
        {
            launchIntent.putExtra("parent_type",parentType);
        }
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        Drawable d = ResourceUtil.getDrawable(resKey);
        // resKey must resolve to a BitmapDrawable, because the cast throws ClassCastException for
        // any other drawable type.
        BitmapDrawable bd = (BitmapDrawable) d;
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bd.getBitmap());
        ApplicationEx.getInstance().sendBroadcast(shortcutIntent);

    }

}
