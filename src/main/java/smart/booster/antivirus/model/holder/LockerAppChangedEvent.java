package smart.booster.antivirus.model.holder;

/**
 * Posted by LockerAppDao after a save; it carries no data.
 */
public class LockerAppChangedEvent {
}
