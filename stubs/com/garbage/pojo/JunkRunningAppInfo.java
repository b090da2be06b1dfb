// Stand-in for the junk-scan engine (not served): one running app of the memory item.
package com.garbage.pojo;

public class JunkRunningAppInfo {
    public String packageName;
    /** Bytes (PSS of the app's processes). */
    public long memorySize;
    /** Only selected apps are stopped by a clean. */
    public boolean hasSelect = true;
}
