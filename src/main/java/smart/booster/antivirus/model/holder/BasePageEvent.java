package smart.booster.antivirus.model.holder;

/**
 * Gives every BasePage an onEvent method, so it can register with the bus; it carries no data.
 */
public class BasePageEvent {
}
