// Stand-in for the junk-scan engine (not served): scan callbacks, all delivered on the main thread.
package com.garbage.api;

public interface JunkScanManagerListener {
    void onScanStart(int scanVersion);

    void onSucScanOnePath(int scanVersion, String path);

    void onJunkDataUpdate(int scanVersion, int section);

    void onScanSectionEnd(int scanVersion, int section);

    void onScanEnd(int scanVersion);

    void onScanInterrupted(int scanVersion);
}
