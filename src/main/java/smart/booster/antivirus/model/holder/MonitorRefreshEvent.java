/*
 * Empty event type that LockerChangedEvent extends, so subscribers to it also get locker changes.
 */
package smart.booster.antivirus.model.holder;

public class MonitorRefreshEvent {
}
