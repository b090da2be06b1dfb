package smart.booster.antivirus.model.holder;

/**
 * Posted by ScreenStatusReceiver when the screen turns off; it carries no data.
 */
public class ScreenOffEvent {
}
