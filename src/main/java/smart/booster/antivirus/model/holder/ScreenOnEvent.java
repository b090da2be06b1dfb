package smart.booster.antivirus.model.holder;

/**
 * Posted by ScreenStatusReceiver when the screen turns on; it carries no data.
 */
public class ScreenOnEvent {
}
