package smart.booster.antivirus.model.holder;

/**
 * Asks SampleManager to sample less often; it carries no data.
 */
public class SlowFrequencyHolder {
}
