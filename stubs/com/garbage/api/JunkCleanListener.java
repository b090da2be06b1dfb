// Stand-in for the junk-scan engine (not served): clean callbacks, delivered on the main thread.
package com.garbage.api;

public interface JunkCleanListener {
    void onJunkDeletePath(int scanVersion, String path);

    void onJunkCleanItemEnd(int scanVersion);
}
