// Stand-in for the charging-protect library (not served): the app turns its protection off, so it shows nothing.
package com.a.b;

import android.content.Context;

/** What the library asks of the app. */
public interface e {
    boolean isBatteryProtectEnable();

    String getTopActivityWithoutCheckPermission(Context context);
}
