package smart.booster.antivirus.model.holder;

/**
 * Has no fields; its type alone is the whole signal. Shows the guide over the usage-access settings.
 */
public class UsageAccessRequestedEvent extends ShowLoadingDialogEvent {
}
