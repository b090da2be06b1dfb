// Stand-in for the MarsDaemon keep-alive library (not served): takes the configuration, watches no process.
package com.third.marsdaemon;

import android.content.Context;

public class DaemonClient {

    public DaemonClient(DaemonConfigurations configurations) {
    }

    /** The library would start its native process watcher here; this stand-in starts nothing. */
    public void onAttachBaseContext(Context base) {
    }
}
