// Stand-in for the MarsDaemon keep-alive library (not served): takes the configuration, watches no process.
package com.third.marsdaemon;

/** The two processes that would keep each other alive, each with its service and receiver. */
public class DaemonConfigurations {

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
                                DaemonListener listener) {
    }

    public static class DaemonConfiguration {

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
        }
    }

    /** Told about the daemon's progress; the app passes none. */
    public interface DaemonListener {
    }
}
