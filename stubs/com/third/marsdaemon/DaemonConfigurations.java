// Stand-in for the MarsDaemon keep-alive library (not served): keeps the configuration, watches no process.
package com.third.marsdaemon;

/** The two processes that would keep each other alive, each with its service and receiver. */
public class DaemonConfigurations {
    public final DaemonConfiguration persistentConfig;
    public final DaemonConfiguration daemonAssistantConfig;
    public final DaemonListener listener;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
                                DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.daemonAssistantConfig = daemonAssistantConfig;
        this.listener = listener;
    }

    public static class DaemonConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    /** Told about the daemon's progress; the app passes none. */
    public interface DaemonListener {
    }
}
