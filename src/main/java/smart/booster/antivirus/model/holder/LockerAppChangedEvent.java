package smart.booster.antivirus.model.holder;

/**
 * Posted by LockerAppDao after a save; it carries no data. The foreground monitor re-checks on it.
 */
public class LockerAppChangedEvent extends MonitorRefreshEvent {
}
