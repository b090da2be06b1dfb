package smart.booster.antivirus.model.holder;

/**
 * Posted last on the task queue when the app list scan is done; it carries no data.
 */
public class AppScanFinishedEvent {
}
