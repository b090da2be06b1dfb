package smart.booster.antivirus.model.holder;

/**
 * Has no fields; its type alone is the whole signal. The locked apps changed: the foreground monitor
 * re-checks whether it has anything to watch.
 */
public class LockerChangedEvent extends MonitorRefreshEvent {
}
