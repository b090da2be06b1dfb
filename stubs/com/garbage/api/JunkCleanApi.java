// Stand-in for the junk-scan engine (not served): set-up, white list and release of the screen's listeners.
package com.garbage.api;

import android.content.Context;

import java.util.List;

public class JunkCleanApi {
    private static JunkCleanApi instance;
    private final Context context;

    private JunkCleanApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized JunkCleanApi getInstance(Context context) {
        if (instance == null) {
            instance = new JunkCleanApi(context);
        }
        return instance;
    }

    /** Finds the storage volumes to scan (slow, so off the main thread). */
    public void doInitWork() {
        JunkScanManager.getInstance(context).roots();
    }

    /** Packages whose running processes are never offered for stopping. */
    public void setWhiteList(List<String> packages) {
        JunkScanManager.getInstance(context).whiteList = packages;
    }

    /** Nothing more reaches the closed screen; found data stays and the managers stay usable. */
    public void close() {
        JunkScanManager.getInstance(context).detachListener();
        JunkCleanManager.getInstance(context).detachListener();
    }
}
