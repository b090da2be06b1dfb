// Stand-in for the junk-scan engine (not served): what one found item holds and where its files are.
package com.garbage.pojo;

import java.util.ArrayList;
import java.util.List;

public class JunkListModel {
    public String appName;
    public String packageName = "";
    /** Bytes. */
    public long size;
    /** 10 marks junk that belongs to no app (temp, log, thumbnail files, empty folders). */
    public int mJunkType;
    /** Only on the memory item: the running apps that can be stopped. */
    public List<JunkRunningAppInfo> memoryJunkList;
    /** Files and folders that a clean deletes. */
    public List<String> paths = new ArrayList<>();
}
