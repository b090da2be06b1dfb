/*
 * Wraps one long timestamp passed to the constructor, publicly mutable.
 */
package smart.booster.antivirus.model.holder;

public class TimestampHolder {
    public long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }
}
