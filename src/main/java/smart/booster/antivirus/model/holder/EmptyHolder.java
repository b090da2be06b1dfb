package smart.booster.antivirus.model.holder;

/**
 * Posted by ScreenStatusReceiver when the screen turns on, and as NewDayEvent by DateManager; starts
 * NotificationScheduler's daily jobs.
 */
public class EmptyHolder {
}
