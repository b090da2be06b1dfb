package smart.booster.antivirus.model.pojo;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for an app's icon, label, package, CPU percent, process id and memory size.
 */
public class AppItem {
    public Drawable icon;
    public String  label;
    public String packageName;
    public int cpuPercent;
    public int pid;
    public long size;
}
