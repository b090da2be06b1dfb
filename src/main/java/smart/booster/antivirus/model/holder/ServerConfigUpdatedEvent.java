package smart.booster.antivirus.model.holder;

/**
 * Posted by ServerConfigManager after new server flags are saved; it carries no data.
 */
public class ServerConfigUpdatedEvent {
}
