package smart.booster.antivirus.model.holder;

/**
 * Posted by ScreenStatusReceiver when the screen turns on; starts NotificationScheduler's daily jobs.
 */
public class EmptyHolder {
}
