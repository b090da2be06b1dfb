package smart.booster.antivirus.model.holder;

/**
 * Asks SampleManager to return to its normal sampling rate; it carries no data.
 */
public class RecoverFrequencyHolder {
}
