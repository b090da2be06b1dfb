package smart.booster.antivirus.model.pojo;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for an app's icon, label, package, flags, id and size.
 */
public class AppItem {
    public Drawable icon;
    public String  label;
    public String packageName;
    public int flags;
    public int id;
    public long size;
}
